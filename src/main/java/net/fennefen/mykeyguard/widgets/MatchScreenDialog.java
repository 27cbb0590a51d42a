/*
 * Shows a full-width, untitled dialog whose single view shows the drawables in ids one per tap and
 * closes after the last one. ids must hold at least one entry, since the constructor shows ids[0].
 */
package net.fennefen.mykeyguard.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

public class MatchScreenDialog implements View.OnClickListener {

    private View layout;
    private int[] ids;
    private TextView view;
    private int count = 0;
    private AlertDialog dialog;
    private Context context;

    public MatchScreenDialog(Context context, int[] ids) {
        this.ids = ids;
        this.context = context;
        dialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(R.layout.match_screen_dialog, null);
        view = (TextView) layout.findViewById(R.id.match_screen_dialog_tv);
        view.setBackgroundResource(ids[0]);
        view.setOnClickListener(this);
        // A window feature must be requested before content is added, so this comes before show()
        // and setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showDialog() {
        dialog.show();
        dialog.setContentView(layout);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        params.width = width;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // count is never reset: with three ids, the first two taps show ids[1] and ids[2] and the
        // third dismisses, and a dialog shown again closes on its next tap.
        count++;
        if (count < ids.length) {
            view.setBackgroundResource(ids[count]);
        } else {
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
}
