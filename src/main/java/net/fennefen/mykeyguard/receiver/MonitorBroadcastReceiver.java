/*
 * On each tick it asks ActivityManager for all running services and looks for LockScreenService by
 * its fully qualified class name. It calls startService only when that service is absent and the
 * close_lock_screen preference is false. A true preference therefore keeps the service from being
 * restarted on every tick.
 */
package net.fennefen.mykeyguard.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.utils.ShareProUtil;

/* 监听intent.action.TIME_TICK事件，判断LockScreen服务是否在运行中，如果没在运行中，就将其启动。
 * 该事件每分钟触发一次 */

public class MonitorBroadcastReceiver extends BroadcastReceiver {
    public MonitorBroadcastReceiver() {
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // The null test on the action keeps an intent with no action from throwing here, and any
        // other action is ignored.
        if (intent.getAction()!=null&&intent.getAction().equals(Intent.ACTION_TIME_TICK)){
            boolean oldServiceRunning=false;
            ActivityManager activityManager=(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> lists=activityManager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo info:lists){
                // The match uses this literal class-name string. If LockScreenService is renamed
                // or moved without updating the string, the check never finds it, and startService
                // is called on every tick.
                if ("net.fennefen.mykeyguard.service.LockScreenService".equals(info.service.getClassName())){
                    oldServiceRunning=true;
                }
            }
            boolean isClosed=ShareProUtil.getInstance(context).getBooleanValue("close_lock_screen",false);
            if (!oldServiceRunning&&!isClosed){
                Intent service=new Intent(context, LockScreenService.class);
                context.startService(service);
            }
        }
    }
}
