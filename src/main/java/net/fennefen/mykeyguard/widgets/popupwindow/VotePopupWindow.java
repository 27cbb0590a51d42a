/*
 * Shows a full-screen popup from popupwindow_vote with a cancel view and a second view stored in
 * tvSign. The constructor inflates the layout, binds both views to the caller's single listener in
 * initView, and then installs the inflated view as content. The caller can tell the clicks apart
 * by comparing against the public fields.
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
 * 类描述: vote点击弹出popupwindow<br>
 */
public class VotePopupWindow extends PopupWindow {

	private final String TAG = VotePopupWindow.class.getName();

	public TextView tvCancel;
	public TextView tvSign;
	
	private View view;

	public VotePopupWindow(Context context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.popupwindow_vote, null);
		// initView needs the view field that the inflate above assigns.
		initView(itemsOnClick);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x70000000);
		this.setBackgroundDrawable(dw);
	}

	private void initView(OnClickListener itemsOnClick) {
		

		tvCancel = (TextView) view.findViewById(R.id.vote_tv_cancel);
		tvCancel.setOnClickListener(itemsOnClick);

		tvSign = (TextView) view.findViewById(R.id.vote_tv_login);
		// The field is named tvSign, but it is bound to the layout id vote_tv_login.
		tvSign.setOnClickListener(itemsOnClick);
	}

}
