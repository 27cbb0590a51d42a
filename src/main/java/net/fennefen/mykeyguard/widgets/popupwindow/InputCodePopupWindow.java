/*
 * Shows a full-screen popup, inflated from popupwindow_inputcode, with an editable code field and
 * two clickable text views. The constructor inflates the layout, binds the views in initView, then
 * installs the inflated view as content. Both clickable views report to the single listener passed
 * in, so that listener has to tell them apart itself, for example by view id. Callers read the
 * typed code through the public etInvitation field.
 */
package net.fennefen.mykeyguard.widgets.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

/**
 * 类描述: invite点击弹出popupwindow<br>
 */
public class InputCodePopupWindow extends PopupWindow{

	private final String TAG = InvitePopupWindow.class.getName();

	public TextView tvCancel;
	public TextView tvInvite;
	public EditText etInvitation;

	private View view;

	public InputCodePopupWindow(Context context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popupwindow_inputcode, null);
		// initView dereferences the view field, so it can only run after the inflate above has
		// assigned it.
		initView(itemsOnClick);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// The popup is sized to the whole window, so this colour drawable covers everything
		// outside the inflated layout.
		ColorDrawable dw = new ColorDrawable(0x70000000);
		this.setBackgroundDrawable(dw);
	}

	private void initView(OnClickListener itemsOnClick) {
		

		tvCancel = (TextView) view.findViewById(R.id.code_tv_cancel);
		tvCancel.setOnClickListener(itemsOnClick);

		tvInvite = (TextView) view.findViewById(R.id.code_tv_invitate);
		tvInvite.setOnClickListener(itemsOnClick);

		// The input field gets no listener of its own; whoever holds this popup reads its text
		// through the public field.
		etInvitation = (EditText) view.findViewById(R.id.invite_tv_invitation);
	}

}
