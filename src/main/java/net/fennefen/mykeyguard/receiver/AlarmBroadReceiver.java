/*
 * On each alarm broadcast it reads the is_intask preference, and if that is set it calls
 * LockScreenService.unlock and starts an app-monitoring service. It then sets is_calling to true.
 */
package net.fennefen.mykeyguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.service.MonitorLazyTimeService;
import net.fennefen.mykeyguard.service.MonitorRunAppService;
import net.fennefen.mykeyguard.utils.ShareProUtil;

/**
 * 定时任务
 */
public class AlarmBroadReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isInTask = ShareProUtil.getInstance(context).getBooleanValue("is_intask",false); //记录是否在任务中

        if(isInTask) {
            Intent  serviceIntent = new Intent(context, MonitorRunAppService.class);
            LockScreenService.unlock();

            // On API 21 and up, a device whose brand string contains "oppo" or "Meizu" (the match
            // is case-sensitive) gets MonitorLazyTimeService instead of MonitorRunAppService, and
            // other devices keep the intent built above.
            if (Build.VERSION.SDK_INT > 20)
                if (Build.BRAND.contains("oppo") || Build.BRAND.contains("Meizu")) {
                    serviceIntent = new Intent(context, MonitorLazyTimeService.class);
                }

            context.startService(serviceIntent);
        }

        // This is written outside the task check, so it is set to true even when no task is
        // running.
        ShareProUtil.getInstance(context).putValue("is_calling", true);
    }
}
