package stubs.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Shared by the QQ, WeChat and Weibo stand-ins: those services are not here, so a share asks the
 * user in a small dialog whether to send it or cancel, and runs the matching action.
 */
public final class ShareConfirm {

    private ShareConfirm() {
    }

    public static void ask(Context context, String platform, String text, Runnable send, Runnable cancel) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle("分享到" + platform + "（本机模拟）")
                    .setMessage(text == null ? "" : text)
                    .setPositiveButton("发送", (d, which) -> send.run())
                    .setNegativeButton("取消", (d, which) -> cancel.run())
                    .setOnCancelListener(d -> cancel.run())
                    .create();
            if (!(context instanceof Activity)) {
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
            dialog.show();
        });
    }
}
