/*
 * Lets the user choose a lazy-time percentage with a seek bar and saves the choice through
 * ShareProUtil under "lazytime_percent". The constructor reads the stored percentage and the
 * stored "level" to set up the bar, its end label and the current-value label. Confirm writes the
 * bar's progress and dismisses the popup, and cancel only dismisses it. The rule view is handed to
 * the caller's listener. The label follows the bar through the change listener while the user
 * drags.
 */
package net.fennefen.mykeyguard.widgets.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.utils.ShareProUtil;

public class LazyTimePopupWindow extends PopupWindow {

	private TextView startLazyTime;
	private TextView endLazyTime;
	private TextView currentLazyTime;
	private TextView confirm;
	private TextView cancel;
	private TextView rule;
	private SeekBar handleLazyTime;

	private View view;

	public LazyTimePopupWindow(final Context context,
			OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.popupwindow_lazytime, null);
		startLazyTime = (TextView) view.findViewById(R.id.tv_lazy_start_time);
		endLazyTime = (TextView) view.findViewById(R.id.tv_lazy_end_time);
		currentLazyTime = (TextView) view
				.findViewById(R.id.tv_current_lazytime);
		confirm = (TextView) view.findViewById(R.id.tv_handle_lazytime_confirm);
		cancel = (TextView) view.findViewById(R.id.tv_handle_lazytime_cancel);
		rule = (TextView) view.findViewById(R.id.tv_handle_lazytime_rule);
		handleLazyTime = (SeekBar) view.findViewById(R.id.sb_handle_lazytime);
		// 设置当前偷懒比例
		final int lazyTime = ShareProUtil.getInstance(context).getIntValue(
				"lazytime_percent", 10);
		// A missing level defaults to 1, and a missing percentage defaults to 10.
		int level = ShareProUtil.getInstance(context).getIntValue("level", 1);
		// The bar's upper bound grows with the level: level 1 gives 0 to 10 and level 3 gives 0 to
		// 30.
		handleLazyTime.setMax(level * 10);
		// The change listener is registered further down, so this initial setProgress does not
		// update the label; the label is therefore written explicitly two lines below.
		handleLazyTime.setProgress(lazyTime);
		endLazyTime.setText(level * 10 + "%");
		currentLazyTime.setText("偷懒时间：" + lazyTime + "%");
		confirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//修改lazytime_percent
				ShareProUtil.getInstance(context).putValue("lazytime_percent",
						handleLazyTime.getProgress());
				dismiss();
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		// Only the rule view uses the caller's listener; confirm and cancel are handled inside
		// this class.
		rule.setOnClickListener(itemsOnClick);

		handleLazyTime
				.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Because the label is rewritten on every progress change, it always shows
						// the value that confirm would save.
						currentLazyTime.setText("偷懒时间：" + progress + "%");
					}
				});
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x70000000);
		this.setBackgroundDrawable(dw);
	}

}
