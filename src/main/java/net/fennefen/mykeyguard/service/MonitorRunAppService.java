/*
 * Watches which app is in the foreground while a task runs, and locks the screen when a
 * non-allowed app appears. A Timer polls the foreground package 3 seconds after onCreate and then
 * every 500 ms. It checks the package against built-in substrings and the stored white list. If
 * the package matches none of them, the timer posts message 1, and the handler calls
 * LockScreenService.lock() and stops the service while "is_intask" is still true. If
 * "istask_timerover" is set or "is_intask" is false, it posts message 2, which stops the service
 * without adding to the run time. onCreate stores the start time, and onDestroy adds the elapsed
 * time to "white_app_run_time" when the task is not over.
 */
package net.fennefen.mykeyguard.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import net.fennefen.mykeyguard.utils.ShareProUtil;

public class MonitorRunAppService extends Service {

    private Context context;
    private Timer timer = null;
    private Message msg;
    /**
     * Stored string, or "nowhitelist" when none is stored; the check asks whether this string
     * contains the package name, so any package name that is a substring of it passes.
     */
    private String WhiteListApps = "";
    /**
     * "mm" when the "WXShare" value is "unlock", so any package containing "mm" passes; otherwise
     * "not_wx".
     */
    private String wxWhiteList = "";
    private String packageName = "";
    private long startTime;
    private long stopTime;


    /**
     * Set only by message 2, so that onDestroy skips adding run time when the task has ended.
     */
    private boolean taskIsOver;



    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; a bind call gets
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        taskIsOver=false;
        msg = new Message();
        timer = new Timer();
        // The task runs on the Timer's own thread; its first run comes 3000 ms later, after the
        // lines below have filled the list fields it reads.
        timer.schedule(task, 3000, 500);
        WhiteListApps = ShareProUtil.getInstance(context).getStringValue("WhiteListString", "nowhitelist");
        if (ShareProUtil.getInstance(this).getStringValue("WXShare","").equals("unlock")){
            wxWhiteList = "mm";
        }else {
            wxWhiteList = "not_wx";
        }
        startTime = System.currentTimeMillis();
        // The start time is kept in the field for onDestroy and also saved under
        // "white_app_start_time".
        ShareProUtil.getInstance(context).putValue("white_app_start_time", startTime);
    }

    private TimerTask task = new TimerTask() {

        @Override
        public void run() {
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Below API 21, the top activity of the most recent task gives the package; from API
            // 21 on, usage statistics are used instead.
            if (Build.VERSION.SDK_INT<21){
                ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                if (!runningTaskInfos.isEmpty()) {
                    ComponentName componentName = runningTaskInfos.get(0).topActivity;
                    packageName = componentName.getPackageName();
                }
            }else {
                UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
                long endTime = System.currentTimeMillis();
                // The query asks for daily buckets that touch the last 500 ms; if the app lacks
                // usage access, the list comes back empty and packageName keeps its value from the
                // previous tick.
                List <UsageStats> usageStatsList = usageStatsManager.queryUsageStats( UsageStatsManager.INTERVAL_DAILY,endTime-500,endTime);
                if (usageStatsList != null) {
                    // Keying by last-used time makes lastKey the most recently used package; two
                    // entries with the same time keep the one later in the list.
                    SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                    for (UsageStats usageStats : usageStatsList) {
                        mySortedMap.put(usageStats.getLastTimeUsed(),usageStats);
                    }

                    if (!mySortedMap.isEmpty()) {
                        packageName = mySortedMap.get(mySortedMap.lastKey()).getPackageName();
                        Log.e("abcerk",""+mySortedMap.lastKey());
                    }
                }
            }


            Log.e("abcerk",packageName);


            // A package passes if it contains any listed substring, contains wxWhiteList, or
            // appears within WhiteListApps. For example, "com.android.dialer" contains "dial" and
            // posts nothing. An empty packageName is contained in any WhiteListApps string, so it
            // also passes.
            if (!packageName.contains("contacts")
                    && !packageName.contains("phone")
                    && !packageName.contains("mms")
                    && !packageName.contains("message")
                    && !packageName.contains("miuilite")
                    && !packageName.contains("dial")
                    && !packageName.contains("dialer")
                    && !packageName.contains("mobilesafe")
                    && !packageName.contains("incallui")
                    && !WhiteListApps.contains(packageName)
                    && !packageName.contains("dail")
                    && !packageName.contains("alarm")
                    && !packageName.contains("ALARM")
                    && !packageName.contains("clock")
                    && !packageName.contains("tele")
                    && !packageName.contains(wxWhiteList)
                    && !packageName.contains("dh")
                    && !packageName.contains("pub")
                    ) {
                msg = handler.obtainMessage(1);
                handler.sendMessage(msg);
                // Cancelling stops later runs only; this run still goes on to the task-state check
                // below.
                cancel();
            }

            // Checked on every tick, whether or not the package check fired.
            if(ShareProUtil.getInstance(context).getBooleanValue("istask_timerover", false)||
                    !ShareProUtil.getInstance(context).getBooleanValue("is_intask", false)){
                msg = handler.obtainMessage(2);
                handler.sendMessage(msg);
                cancel();
            }
        }
    };

    /**
     * Built during service construction, so messages sent from the timer thread are handled on the
     * thread that created the service.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // "is_intask" is read again here, so a task that ended after the tick neither
                // locks nor stops the service in this branch.
                if (ShareProUtil.getInstance(context).getBooleanValue("is_intask", false)){
                    LockScreenService.lock();

                    stopSelf();

                }
            }
            if(msg.what ==2){
                // Set before stopSelf so that onDestroy sees it and skips the run-time update.
                taskIsOver=true;
                stopSelf();
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Run time accumulates across service runs. Example: start 10,000, stop 70,000 and a
        // stored value of 5,000 write 65,000.
        if (!taskIsOver){
            stopTime = System.currentTimeMillis();
            long run_time = ShareProUtil.getInstance(context).getLongValue("white_app_run_time", 0);
            Log.e("abcerk", "start" + startTime + "stop" + stopTime + "run" + run_time);
            ShareProUtil.getInstance(context).putValue("white_app_run_time", stopTime - startTime + run_time);
        }

        // Cancelling the timer ends any further polling once the service is gone.
        if (timer != null) {
            timer.cancel();
        }
        timer = null;

    }
}
