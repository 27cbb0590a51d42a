/*
 * Shows a full-screen popup from popupwindow_sign with a single sign view that forwards its clicks
 * to the caller's listener. The constructor inflates the layout, binds the view in initView, and
 * then installs the inflated view as content. Dismissing the popup is left to that listener.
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
 * 类描述: sign点击弹出popupwindow<br>
 */
public class SignPopupWindow extends PopupWindow{

	private final String TAG = SignPopupWindow.class.getName();

	public TextView tvSign;
	
	private View view;

	public SignPopupWindow(Context context, OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popupwindow_sign, null);
		// initView looks up the sign view inside the view field, so it needs the inflate above to
		// have run.
		initView(itemsOnClick);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x70000000);
		// The drawable fills the area of the full-window popup that the inflated layout does not
		// cover.
		this.setBackgroundDrawable(dw);
	}

	private void initView(OnClickListener itemsOnClick) {

		tvSign = (TextView) view.findViewById(R.id.sign_tv_sign);
		tvSign.setOnClickListener(itemsOnClick);
	}

}
