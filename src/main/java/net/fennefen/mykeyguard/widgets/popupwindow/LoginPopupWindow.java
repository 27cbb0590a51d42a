/*
 * Shows a full-screen popup from popupwindow_login with a cancel view and a sign-in view. The
 * constructor inflates the layout, binds both views to the caller's single listener in initView,
 * and then installs the inflated view as content. Both views are public fields, so the caller can
 * compare a clicked view against them.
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
 * 类描述: login点击弹出popupwindow<br>
 */
public class LoginPopupWindow extends PopupWindow {

	private final String TAG = LoginPopupWindow.class.getName();

	public TextView tvCancel;
	public TextView tvSign;

	private View view;

	public LoginPopupWindow(Context context, OnClickListener itemsOnClick) {
		super(context);
		// LayoutInflater.from resolves the same system inflater that the other popups fetch
		// through getSystemService.
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.popupwindow_login, null);
		// The binding depends on the view field being set, so it has to come after the inflate.
		initView(itemsOnClick);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x70000000);
		this.setBackgroundDrawable(dw);
	}

	private void initView(OnClickListener itemsOnClick) {

		tvCancel = (TextView) view.findViewById(R.id.login_tv_cancel);
		tvCancel.setOnClickListener(itemsOnClick);

		tvSign = (TextView) view.findViewById(R.id.login_tv_login);
		// Both clicks reach one listener; neither view dismisses the popup on its own.
		tvSign.setOnClickListener(itemsOnClick);
	}

}
