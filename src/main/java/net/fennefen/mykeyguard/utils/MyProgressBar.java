/*
 * Shows an AlertDialog built from the view_progressbar layout with a title text, making either the
 * round widget (proround) or the horizontal bar (probar) visible. Only the last dialog shown is
 * kept, so dialogOFF cancels that one. Both builders attach the same key listener, which dismisses
 * the dialog on a Back press.
 */
package net.fennefen.mykeyguard.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.fennefen.mykeyguard.R;

/**
 * 自定义进度条
 * 有两种：圆形、水平
 */
public class MyProgressBar {
    /**
     * Replaced on each show, so a dialog shown earlier can no longer be closed through dialogOFF.
     */
    private AlertDialog dialog;

    private Activity context;


    public MyProgressBar(Activity context) {
        this.context = context;
    }

    /**
     * 显示自定义带有文字内容的圆形进度条的dialog
     *
     * @param title        提示消息
     * @param msg          消息
     * @param backIsCancel 是否可以取消
     */
    public void getRoundProgressBarDialog(String title, String msg, boolean backIsCancel) {
        // The layout is inflated without a parent, and only the round widget is made visible here.
        View view = LayoutInflater.from(context).inflate(R.layout.view_progressbar, null);
        ProgressBar proround = (ProgressBar) view.findViewById(R.id.proround);
        TextView protitle = (TextView) view.findViewById(R.id.protitle);
        protitle.setText(title);
        proround.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        // The key listener set below still dismisses the dialog on Back, whatever this flag says.
        builder.setCancelable(backIsCancel);
        dialog = builder.create();
        dialog.show();
        dialog.setOnKeyListener(onKeyListener);
    }


    /**
     * 获取自定义带有文字提示的横向进度条
     *
     * @param activity     当前Context对象
     * @param title        提示消息
     * @param dialog_max   进度最大值
     * @param backIsCancel 是否可以取消
     * @return 横向进度条
     */
    public ProgressBar getBarProgressBarDialog(Activity activity, String title, int dialog_max, boolean backIsCancel) {
        // Uses the passed activity rather than the one held from the constructor.
        View view = LayoutInflater.from(activity).inflate(R.layout.view_progressbar, null);
        ProgressBar proBar = (ProgressBar) view.findViewById(R.id.probar);
        TextView protitle = (TextView) view.findViewById(R.id.protitle);
        protitle.setText(title);
        proBar.setMax(dialog_max);
        proBar.setVisibility(View.VISIBLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setCancelable(backIsCancel);
        dialog = builder.create();
        dialog.show();
        dialog.setOnKeyListener(onKeyListener);
        // The caller drives progress by calling setProgress on the returned bar, up to dialog_max.
        return proBar;
    }


    private DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Acting only on ACTION_DOWN keeps the matching ACTION_UP from dismissing a second
                // time.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
            // Returning false lets the dialog's own key handling run as well.
            return false;
        }
    };

    /**
     * 进度条Dialog关闭
     */

    public void dialogOFF() {
        // Null until one of the show methods has run, so calling this earlier does nothing.
        if (dialog != null) {
            dialog.cancel();
        }
    }


}
