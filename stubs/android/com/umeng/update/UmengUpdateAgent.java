package com.umeng.update;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for Umeng's update agent. There is no update service here, so it only says so.
 */
public class UmengUpdateAgent {

    public static void forceUpdate(Context context) {
        Toast.makeText(context, "没有更新服务，无法检查更新", Toast.LENGTH_SHORT).show();
    }
}
