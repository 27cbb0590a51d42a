/*
 * Builds one AlertDialog around an inflated custom layout, then fills its message and up to three
 * button TextViews on each showDialog call. The same dialog and views are reused across calls, so
 * text, listeners, visibility and backgrounds set by one call carry over to the next. dialogDisiss
 * closes it, and the instance can be shown again later.
 */
package net.fennefen.mykeyguard.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

public class CustomDialog {
    public AlertDialog dialog;
    private AlertDialog.Builder builder;
    private Context context;
    private LayoutInflater inflater;
    private View dialogView;
    private TextView custom_dialog_content, custom_dialog_btn1, custom_dialog_btn2, custom_dialog_btn3;

    public CustomDialog(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Inflated with no parent root, because the AlertDialog hosts this view through setView
        // below.
        dialogView = inflater.inflate(R.layout.layout_dialog, null);
        custom_dialog_content = (TextView) dialogView.findViewById(R.id.custom_dialog_content);
        custom_dialog_btn1 = (TextView) dialogView.findViewById(R.id.custom_dialog_btn1);
        custom_dialog_btn2 = (TextView) dialogView.findViewById(R.id.custom_dialog_btn2);
        custom_dialog_btn3 = (TextView) dialogView.findViewById(R.id.custom_dialog_btn3);
        builder = new AlertDialog.Builder(context);
        builder.setView(dialogView);
        // Created once here, so every showDialog call reopens this same window.
        dialog = builder.create();
    }

    public void dialogDisiss() {
        dialog.dismiss();
    }

    /**
     * Sets only the message and first button; the other two buttons keep whatever visibility, text
     * and listener the layout or an earlier call gave them.
     */
    public void showDialog(String content, String btn1, View.OnClickListener ol) {
        custom_dialog_content.setText(content);
        custom_dialog_btn1.setText(btn1);
        custom_dialog_btn1.setOnClickListener(ol);
        dialog.show();
    }

    /**
     * The second label goes to btn3, not btn2, and btn1 switches to the left-side background.
     */
    public void showDialog(String content, String btn1, View.OnClickListener ol1, String btn2, View.OnClickListener ol2) {
        custom_dialog_content.setText(content);
        custom_dialog_btn1.setText(btn1);
        custom_dialog_btn1.setOnClickListener(ol1);
        custom_dialog_btn1.setBackgroundResource(R.drawable.custom_dialog_btn_left);
        custom_dialog_btn3.setText(btn2);
        custom_dialog_btn3.setOnClickListener(ol2);
        custom_dialog_btn3.setVisibility(View.VISIBLE);
        dialog.show();
    }

    /**
     * Fills btn1, btn2 and btn3 in order and makes the last two visible.
     */
    public void showDialog(String content, String btn1, View.OnClickListener ol1, String btn2, View.OnClickListener ol2, String btn3, View.OnClickListener ol3) {
        custom_dialog_content.setText(content);
        custom_dialog_btn1.setText(btn1);
        custom_dialog_btn1.setOnClickListener(ol1);
        custom_dialog_btn1.setBackgroundResource(R.drawable.custom_dialog_btn_left);
        custom_dialog_btn2.setText(btn2);
        custom_dialog_btn2.setOnClickListener(ol2);
        custom_dialog_btn2.setVisibility(View.VISIBLE);
        custom_dialog_btn3.setText(btn3);
        custom_dialog_btn3.setOnClickListener(ol3);
        custom_dialog_btn3.setVisibility(View.VISIBLE);
        dialog.show();
    }
}
