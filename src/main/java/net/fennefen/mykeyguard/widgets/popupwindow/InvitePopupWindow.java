/*
 * Shows a full-screen popup, inflated from popupwindow_invite, with a cancel view, an invite view
 * and a read-only text view. The constructor inflates the layout, binds the views in initView,
 * then installs the inflated view as content. The two clickable views share the caller's single
 * listener. The caller can fill in or read the invitation text through the public tvInvitation
 * field.
 */
package net.fennefen.mykeyguard.widgets.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

/**
 * 类描述: invite点击弹出popupwindow<br>
 */
public class InvitePopupWindow extends PopupWindow{

	private final String TAG = InvitePopupWindow.class.getName();

	public TextView tvCancel;
	public TextView tvInvite;
	public TextView tvInvitation;

	private View view;

	public InvitePopupWindow(Context context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popupwindow_invite, null);
		// initView reads the view field, so it must stay after the inflate that assigns it.
		initView(itemsOnClick);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Because the popup fills the window, this drawable is what appears around the inflated
		// layout.
		ColorDrawable dw = new ColorDrawable(0x70000000);
		this.setBackgroundDrawable(dw);
	}

	private void initView(OnClickListener itemsOnClick) {
		

		tvCancel = (TextView) view.findViewById(R.id.invite_tv_cancel);
		tvCancel.setOnClickListener(itemsOnClick);

		tvInvite = (TextView) view.findViewById(R.id.invite_tv_invitate);
		tvInvite.setOnClickListener(itemsOnClick);

		// This is a plain TextView, not an EditText, and no listener is attached to it here.
		tvInvitation = (TextView) view.findViewById(R.id.invite_tv_invitation);
	}

}
