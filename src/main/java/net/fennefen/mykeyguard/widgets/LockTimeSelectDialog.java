/*
 * Lets the user set the DragTimeView's time from two cyclic wheels, one for hours and one for
 * minutes, inside a dialog. The constructor inflates the layout and wires the wheels and the
 * submit button once. showDialog positions the wheels at the view's current time and opens the
 * dialog as a system alert window at 90% of screen width. The submit click writes the wheel
 * positions back to the view and dismisses the dialog.
 */
package net.fennefen.mykeyguard.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.adapter.AddTaskWheelViewAdapter;

public class LockTimeSelectDialog implements View.OnClickListener {

    private TextView submit;
    private WheelView hourWheelView;
    private WheelView minuteWheelView;
    private AlertDialog.Builder builder;
    private LayoutInflater inflater;
    private View view;
    private AlertDialog dialog;
    private DragTimeView dragTimeView;
    private Context context;

    public LockTimeSelectDialog(Context context, DragTimeView dragTimeView) {
        this.dragTimeView = dragTimeView;
        this.context = context;
        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.lock_time_select_dialog, null);

        hourWheelView = (WheelView) view.findViewById(R.id.select_dialog_wheel_hour);
        minuteWheelView = (WheelView) view.findViewById(R.id.select_dialog_wheel_minute);

        submit = (TextView) view.findViewById(R.id.select_dialog_submit);

        hourWheelView.setViewAdapter(new AddTaskWheelViewAdapter(context, true));
        minuteWheelView.setViewAdapter(new AddTaskWheelViewAdapter(context, false));

        hourWheelView.setCyclic(true);
        minuteWheelView.setCyclic(true);

        hourWheelView.setVisibleItems(3);
        minuteWheelView.setVisibleItems(3);
        submit.setOnClickListener(this);

        builder = new AlertDialog.Builder(context);
        dialog = builder.create();
    }

    public void showDialog() {
        Window window = dialog.getWindow();
        //注意，此处必须有相应权限
        window.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // The window type is set before show(), which adds the window; the content view and the
        // wheel positions are applied after it.
        dialog.show();
        dialog.setContentView(view);
        // A wheel's index is taken directly as the hour or minute, both here and in onClick.
        hourWheelView.setCurrentItem(dragTimeView.getHour());
        minuteWheelView.setCurrentItem(dragTimeView.getMinute());
        window.setBackgroundDrawableResource(R.color.transparent);

        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // For example, a 1080 px wide display gives a 972 px dialog.
        int width = (int) (windowManager.getDefaultDisplay().getWidth() * 0.9);

        params.width = width;
        window.setAttributes(params);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_dialog_submit:
                dragTimeView.setHour(hourWheelView.getCurrentItem());
                dragTimeView.setMinute(minuteWheelView.getCurrentItem());
                // The hand follows the minute at 6 degrees each, e.g. 15 gives 90; setMinute has
                // already matched the view's rollover tracker, so the next drag does not step the
                // hour.
                dragTimeView.setUpAngle(minuteWheelView.getCurrentItem() * 6);
                dragTimeView.invalidate();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;

            default:
                break;
        }
    }
}
