/*
 * Keeps at most one ProgressDialog per instance, created on the first show and reused after that.
 * show() updates the message on each call and only shows the dialog if it is hidden; hide()
 * dismisses it only while it is showing.
 */
package net.fennefen.mykeyguard.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 载入等待框
 */
public class ProgressDialogUtil {

    private Context context;

    private ProgressDialog progressDialog;

    public ProgressDialogUtil(Context context) {
        this.context = context;
    }

    public void show(String msg) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            // A touch outside the dialog does not cancel it, so only hide() removes it.
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(msg);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hide() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
