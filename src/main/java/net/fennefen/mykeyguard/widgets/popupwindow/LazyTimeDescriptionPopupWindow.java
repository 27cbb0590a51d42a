/*
 * Shows a full-screen popup from popupwindow_lazytime_description whose single confirm view
 * forwards clicks to the caller's listener. Closing the popup is left to that listener, since this
 * class registers no click handling of its own.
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

public class LazyTimeDescriptionPopupWindow extends PopupWindow {

	private TextView lazyTimeConfirm;

	private View view;

	public LazyTimeDescriptionPopupWindow(Context context,
			OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popupwindow_lazytime_description, null);
		lazyTimeConfirm = (TextView) view
				.findViewById(R.id.tv_lazy_time_confirm);
		// The caller's listener is the only click handler on the confirm view, so it decides
		// whether and when to dismiss this window.
		lazyTimeConfirm.setOnClickListener(itemsOnClick);
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x70000000);
		// Full-window size means this drawable fills every area the inflated layout leaves
		// uncovered.
		this.setBackgroundDrawable(dw);

	}

}
