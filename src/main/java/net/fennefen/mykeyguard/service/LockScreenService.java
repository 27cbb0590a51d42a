/*
 * Keeps a full-screen overlay on top of other apps for the length of a timed lock task, counting
 * down the seconds and reporting the locked time when the task ends. onStartCommand builds the
 * overlay and its window parameters, registers the screen and call listeners, goes foreground and,
 * if a task stored in ShareProUtil is still running, resumes the count through lock(). lock() and
 * renewLeftTime start a one-second Timer whose messages drive handler, which updates the progress
 * bar and text. When the count reaches lockTime, handler plays the reminder, uploads the times and
 * clears the task flags. Most state sits in static fields, so the static methods need
 * onStartCommand to have set context, the views and keyguardLock first.
 */
package net.fennefen.mykeyguard.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.activity.AddTaskActivity;
import net.fennefen.mykeyguard.activity.ChangeBkgActivity;
import net.fennefen.mykeyguard.activity.LockScreenFragment;
import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.bean.TaskAlarmBean;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.TaskSQLite;
import net.fennefen.mykeyguard.utils.UploadLockTime;
import net.fennefen.mykeyguard.widgets.LockScreenUnlockView;

public class LockScreenService extends Service {
    /**
     * True while mLockView is attached to the window manager; lock() and unlock() check it so the
     * view is added or removed at most once per lock.
     */
    public static boolean isLocked = false;
    public static WindowManager mWindowManager;
    public static WindowManager.LayoutParams mLockViewLayoutParams;
    public static View mLockView;
    private static Context context;
    public static ProgressBar lockScreenLeftTime;
    public static TextView lockScreenLeftTimeText;
    public static TextView lockScreenTaskName;
    private static KeyguardManager keyguardManager;
    public static KeyguardManager.KeyguardLock keyguardLock;
    public static String SHARE_PLAN = "net.fennefen.mykeyguard.service.LockScreenService.unlock";
    public static Timer timer;
    public static TimerTask task;
    /**
     * Seconds counted in the current task. handler adds one per tick, and onStartCommand and
     * screenOnReceiver reset it from the stored start time.
     */
    public static int elapsedTime = 0;
    private static String remindMode;
    private TelephonyManager mTelephonyManager;
    private PowerManager pm;
    /**
     * Held only while the screen is off during a task; screenOnReceiver releases it and sets it
     * back to null.
     */
    private PowerManager.WakeLock wakeLock;


    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenOnReceiver);
        unregisterReceiver(screenOffReceiver);
        mTelephonyManager.listen(myPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        // Starting the service again right after teardown means a stop leads to a fresh
        // onStartCommand, which re-registers the receivers and listener removed just above.
        startService(new Intent(this, LockScreenService.class));
    }

    private MyPhoneStateListener myPhoneStateListener = new MyPhoneStateListener();

    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                boolean isTaskLock = ShareProUtil.getInstance(context).getBooleanValue("is_intask", false);
                // Releases the wake lock taken at screen-off so the CPU is only kept awake while
                // the screen is off during a task, also when the task ended while it was off.
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                    wakeLock = null;
                }

                if (isTaskLock) {
                    long startLockTime = ShareProUtil.getInstance(context).getLongValue("start_time",
                            System.currentTimeMillis());
                    // Corrects drift by comparing wall-clock seconds since start_time with the
                    // counter; e.g. a task started 100 s ago with elapsedTime 80 gives 20 > 3, so
                    // elapsedTime becomes 100 and the bar and text are redrawn.
                    if ((System.currentTimeMillis() - startLockTime) / 1000 - elapsedTime > 3) {
                        Log.e("abcerk", "锁屏时间误差校正");
                        elapsedTime = (int) (System.currentTimeMillis() - startLockTime) / 1000;
                        lockScreenLeftTime.setProgress(lockTime - elapsedTime);
                        String leftTime = getFormatTime(lockTime - elapsedTime);
                        lockScreenLeftTimeText.setText("距离挑战成功还剩" + leftTime + "时间");
                    }
                } else {
                    long startNotTaskLockTime = ShareProUtil.getInstance(context).getLongValue("not_task_start_time",
                            System.currentTimeMillis());
                    // Seconds the screen stayed off outside a task, measured from the
                    // not_task_start_time that screenOffReceiver stored; e.g. 90 s off gives 90 >
                    // 60, and that span is uploaded as lock time.
                    long notTaskLockTime = (System.currentTimeMillis() - startNotTaskLockTime) / 1000;
                    if (notTaskLockTime > 60 && (1000*notTaskLockTime+startNotTaskLockTime-5000) < System.currentTimeMillis()) {
                        String uploadUrl = NetWorkConstant.SUBMIT_LOCK_TIME_POST;
                        UploadLockTime.uploadlockTime(context, startNotTaskLockTime, notTaskLockTime,
                                uploadUrl);
                    }

                }

            }
        }
    };


    /**
     * Reads the task length, sets the bar to count down from it and starts the one-second ticker.
     * The null check keeps repeated lock() calls from running several timers that would each add a
     * second per tick.
     */
    private static void renewLeftTime() {
        lockTime = ShareProUtil.getInstance(context).getIntValue("locktime", 60);
        lockScreenLeftTime.setMax(lockTime);
        lockScreenLeftTime.setProgress(lockTime - elapsedTime);
        String leftTime = getFormatTime(lockTime - elapsedTime);
        lockScreenLeftTimeText.setText("距离挑战成功还剩" + leftTime + "时间");
        if (timer == null) {
            timer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on the Timer's own thread, so it only posts message 1 and
                    // leaves every view update to handler.
                    Message msg = new Message();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            };
            timer.schedule(task, 0, 1000);
        }

    }

    /**
     * Turns seconds into zero-padded parts and drops leading units that are zero: 45 gives "45s",
     * 75 gives "01m 15s" and 3725 gives "01h 02m 05s".
     */
    public static String getFormatTime(int leftTime) {
        if (leftTime < 60) {
            return formatTime(leftTime, "s");
        } else if (leftTime < 3600) {
            return formatTime(leftTime / 60, "m") + " " + formatTime(leftTime % 60, "s");
        } else {
            return formatTime(leftTime / 3600, "h") + " " + formatTime((leftTime % 3600) / 60, "m") + " " +
                    formatTime(leftTime % 3600 % 60, "s");
        }
    }

    private static String formatTime(int time, String type) {
        if (time < 10) {
            return "0" + time + type;
        } else {
            return time + type;
        }
    }

    /**
     * Shows the countdown, disables the system keyguard, refreshes the count and puts the overlay
     * up. It uses views and keyguardLock that onStartCommand sets, so that call must come first.
     */
    public static void lock() {
        lockScreenLeftTime.setVisibility(View.VISIBLE);
        lockScreenLeftTimeText.setVisibility(View.VISIBLE);
        keyguardLock.disableKeyguard();
        renewLeftTime();

        // isLocked stops the same view from being added to the window manager a second time when
        // lock() is called again while the overlay is showing.
        if (mLockView != null && !isLocked) {
            mWindowManager.addView(mLockView, mLockViewLayoutParams);
        }
        //是否为oppo或魅族
        if (Build.VERSION.SDK_INT > 20 && (Build.BRAND.contains("oppo") || Build.BRAND.contains("Meizu"))) {
            // On these devices the allowance outside the lock is a percentage of the task length;
            // e.g. 600 s at 10 % stores 60 s as "lazytime", which MonitorLazyTimeService reads.
            int lazyPercent = ShareProUtil.getInstance(context).getIntValue("lazytime_percent",10);
            ShareProUtil.getInstance(context).putValue("lazytime",lockTime*lazyPercent/100);
        }
        isLocked = true;
    }

    public static void unlock() {
        // The view is removed only when lock() put it up, so a second unlock() just clears the
        // flag.
        if (mWindowManager != null && isLocked) mWindowManager.removeViewImmediate(mLockView);
        isLocked = false;
    }

    public static void vibratorMode() {
        AudioManager am = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        switch (ringerMode) {
            // 振动或正常模式
            case AudioManager.RINGER_MODE_VIBRATE:
            case AudioManager.RINGER_MODE_NORMAL:
                Vibrator mVibrator = (Vibrator) context.getSystemService(VIBRATOR_SERVICE);
                // The pattern lists off and on times: wait 1 s, vibrate 1 s, wait 1 s, vibrate 1
                // s. The -1 plays it once without repeating.
                mVibrator.vibrate(new long[]{1000, 1000, 1000, 1000}, -1);
                break;
        }
    }

    public static void musicMode() {
        AudioManager am = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        int ringerMode = am.getRingerMode();
        switch (ringerMode) {
            // 发出声音
            case AudioManager.RINGER_MODE_NORMAL:
                // Sound plays only in normal ringer mode, and each player is released when its
                // clip finishes.
                MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.task_reminder);
                mediaPlayer.setOnCompletionListener(mp -> mp.release());
                mediaPlayer.start();
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Set first because every static method here reaches ShareProUtil and the system services
        // through this field.
        context = this;
        // A new start replaces the overlay view, so one still on screen is taken off first.
        if (mLockView != null && mLockView.getParent() != null) unlock();
        initView();
        initParams();

        //监听锁屏广播
        // Only the first start of this instance registers them (mTelephonyManager is still null
        // then); onDestroy unregisters them.
        if (mTelephonyManager == null) {
            IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenOnReceiver, screenOnFilter);
            IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, screenOffFilter);
        }
        //初始化键盘锁
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        // lock() uses this keyguardLock to disable the system keyguard, and handler re-enables it
        // when the task ends.
        keyguardLock = keyguardManager.newKeyguardLock("");
        //初始化手机状态监听
        mTelephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(myPhoneStateListener,
                PhoneStateListener.LISTEN_CALL_STATE);
        //以下放到前台运行
        Intent i = new Intent(this, MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

        NotificationCompat.Builder bBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.logo)
                .setContentTitle("小拾全力保护中")
                .setContentText("报告主人！这里很安静，没有人打扰…")
                .setContentIntent(pi);
        Notification notification = bBuilder.getNotification();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // Runs as a foreground service under notification id 1; the flags keep the notification
        // ongoing and out of reach of clear-all.
        startForeground(1, notification);

        //检查当前是否有任务
        if (ShareProUtil.getInstance(context).getBooleanValue("is_intask", false)) {  //是否当前正在执行任务
            lockTime = ShareProUtil.getInstance(context).getIntValue("locktime", 60);
            long startTime = ShareProUtil.getInstance(context).getLongValue("start_time", System.currentTimeMillis());
            // A stored task that is still running is resumed; e.g. locktime 600 and a start 100 s
            // ago leave 500 s, so elapsedTime becomes 600 - 500 = 100 before lock(). Otherwise the
            // task ended while the service was down, so it is marked over with the same flags that
            // handler sets.
            if ((lockTime * 1000 + startTime) > System.currentTimeMillis()) {
                elapsedTime = lockTime - ((int) (lockTime * 1000 + startTime - System.currentTimeMillis()) / 1000);
                lock();
            } else {                                //当前时间大于规定的锁屏时间停止锁屏
                lockScreenLeftTimeText.setVisibility(View.INVISIBLE);
                lockScreenLeftTime.setVisibility(View.INVISIBLE);
                lockScreenTaskName.setVisibility(View.GONE);
                ShareProUtil.getInstance(context).putValue("istask_timerover", true);
                ShareProUtil.getInstance(context).putValue("is_intask", false);
                ShareProUtil.getInstance(context).putValue("elapsedTime", 0);
            }
        }
        // A new start resets the call flag and the stored whitelist run time.
        ShareProUtil.getInstance(context).putValue("is_calling", false);
        ShareProUtil.getInstance(context).putValue("white_app_run_time", 0L);
        refreshTaskAlarm();
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * Re-registers the schedule for each stored alarm whose checked value is the string "true",
     * passing false as the last argument of setTimeTask.
     */
    private void refreshTaskAlarm() {
        TaskSQLite sqLite = new TaskSQLite(context);
        ArrayList<TaskAlarmBean> taskAlarmBeans = sqLite.getTaskAlarms();
        if (taskAlarmBeans.size() != 0) {
            for (TaskAlarmBean task : taskAlarmBeans) {
                if (task.isChecked().equals("true")) {
                    AddTaskActivity.setTimeTask(context, task.getId(), task.getWeekDay(),
                            task.getStartHour(), task.getStartMinute(),
                            task.getStopHour(), task.getStopMinute(),
                            task.getTaskName(), task.getTaskMode(), false);
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void initView() {

        //5.0以上的oppo或魅族
        if (Build.VERSION.SDK_INT > 20 && (Build.BRAND.contains("oppo") || Build.BRAND.contains("Meizu"))) {
            mLockView = View.inflate(context, R.layout.view_lock_screen_5_0, null);
        } else {
            mLockView = View.inflate(context, R.layout.view_lock_screen, null);
        }
        // A stored bkb_id of 8 loads the background from the file at
        // ChangeBkgActivity.IMAGE_FILE_LOCATION. A value of 0 uses the default drawable, and any
        // other value is used directly as a drawable resource id.
        if (ShareProUtil.getInstance(context).getIntValue("bkb_id",0) == 8) {
            Bitmap bitmap = BitmapFactory.decodeFile(ChangeBkgActivity.IMAGE_FILE_LOCATION);
            mLockView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            int bkgId = ShareProUtil.getInstance(context).getIntValue("bkb_id",0);
            if (bkgId == 0) {
                mLockView.setBackgroundDrawable(getResources().getDrawable(R.mipmap.bg2_h));
            } else {
                mLockView.setBackgroundDrawable(getResources().getDrawable(bkgId));
            }
        }

        // These static views are replaced on each start, and lock(), renewLeftTime and handler
        // write to whichever views were inflated last.
        lockScreenLeftTimeText = (TextView) mLockView.findViewById(R.id.lock_screen_tv_time_left);
        lockScreenTaskName = (TextView) mLockView.findViewById(R.id.lock_screen_tv_task_name);
        lockScreenLeftTime = (ProgressBar) mLockView.findViewById(R.id.lock_screen_pb_time_left);
    }

    private void initParams() {
        isLocked = false;
        mWindowManager = (WindowManager)
                LockScreenService.context.getSystemService(Context.WINDOW_SERVICE);
        mLockViewLayoutParams = new WindowManager.LayoutParams();//这里简单粗暴获取了全屏的参数
        // TYPE_PHONE with MATCH_PARENT in both directions makes the overlay cover the whole screen
        // above other apps.
        mLockViewLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;

        mLockViewLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLockViewLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                boolean isTaskLock = ShareProUtil.getInstance(context).getBooleanValue("is_intask", false);
                if (isTaskLock) {
                    // A partial wake lock keeps the CPU running with the screen off so the Timer
                    // keeps counting. It is created once per instance and reacquired on later
                    // screen-offs.
                    if (wakeLock == null) {
                        pm = (PowerManager) getSystemService(POWER_SERVICE);
                        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                PowerManager.ON_AFTER_RELEASE, "LockScreenService");
                        wakeLock.acquire();
                    } else if (!wakeLock.isHeld()) {
                        wakeLock.acquire();
                    }
                } else {
                    // Outside a task, the moment the screen went off is stored so screenOnReceiver
                    // can measure how long it stayed off.
                    ShareProUtil.getInstance(context).putValue("not_task_start_time",
                            System.currentTimeMillis());
                }
                boolean isServicesOn = LockScreenFragment.isServiceRunning(context, "net.fennefen.mykeyguard.service.MonitorRunAppService");
                // While MonitorRunAppService runs, the overlay is down. Turning the screen off
                // stops that service and puts the overlay back, unless a call is ringing or
                // active.
                if (!ShareProUtil.getInstance(context).getBooleanValue("is_calling", false)) {
                    if (isServicesOn) {
                        Intent monitorService = new Intent(context, MonitorRunAppService.class);
                        context.stopService(monitorService);
                        lock();
                    }
                }
            }
        }
    };


    /**
     * A ringing call during a task takes the overlay down and starts MonitorRunAppService.
     * is_calling stays true until the line is idle, which keeps screenOffReceiver from relocking
     * during the call.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                //电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    if (ShareProUtil.getInstance(context).getBooleanValue("is_intask", false)) {
                        unlock();
                        LockScreenService.context.startService(new Intent(LockScreenService.context, MonitorRunAppService.class));
                    }
                    ShareProUtil.getInstance(context).putValue("is_calling", true);

                    Log.e("abcerk", "Ringing-----------");
                    break;
                //电话接听
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.e("abcerk", "OFFHOOK-----------");
                    ShareProUtil.getInstance(context).putValue("is_calling", true);
                    break;
                //电话挂机
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.e("abcerk", "IDLE-----------");
                    ShareProUtil.getInstance(context).putValue("is_calling", false);
                    break;
            }
        }
    }

    /**
     * Task length in seconds from "locktime", with a default of 60; onStartCommand and
     * renewLeftTime set it.
     */
    public static int lockTime;

    /**
     * Each message 1 adds one second. While time remains it updates the text; the tick that
     * reaches lockTime finishes the task in a single pass.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                elapsedTime++;
                Log.e("abcerk", "" + elapsedTime);

                // The count is saved as real_elapsed_time every 180 s (at 180, 360, 540 and so
                // on), and this checkpoint is checked at the end.
                if (elapsedTime % 180 == 0) {
                    ShareProUtil.getInstance(context).putValue("real_elapsed_time", elapsedTime);
                }

                lockScreenLeftTime.setProgress(lockTime - elapsedTime);
                // Together the two tests mean elapsedTime < lockTime, so the tick that reaches
                // lockTime, or any later tick, takes the end branch.
                if (elapsedTime != lockTime && elapsedTime <= lockTime) {
                    lockScreenLeftTimeText.setText("距离挑战成功还剩" + getFormatTime(lockTime - elapsedTime) + "时间");
                } else {
                    //提醒方式
                    remindMode = ShareProUtil.getInstance(context).getStringValue("MODE_MUSIC", "none");
                    if (remindMode.equals("铃声")) {
                        musicMode();
                    } else if (remindMode.equals("震动")) {
                        vibratorMode();
                    } else if (remindMode.equals("铃声+震动")) {
                        musicMode();
                        vibratorMode();
                    }
                    // The system keyguard is restored before the results are reported.
                    keyguardLock.reenableKeyguard();
                    long startLockTime = ShareProUtil.getInstance(context).getLongValue("start_time",
                            System.currentTimeMillis());
                    boolean simState = ShareProUtil.getInstance(context).getBooleanValue("sim_state_absent",
                            false);
                    //检查sim卡状态
                    if (simState) {
                        // When the SIM is flagged absent, no time is uploaded and a warning is
                        // shown instead.
                        LockScreenUnlockView.showWarnning();
                    } else {
                        //锁屏时间内使用了白名单应用
                        long whiteAppRunTime = 0;
                        boolean isServicesOn = LockScreenFragment.isServiceRunning(context, "net.fennefen.mykeyguard.service.MonitorRunAppService");
                        if (isServicesOn) {
                            long whiteAppStartTime = ShareProUtil.getInstance(context).getLongValue("white_app_start_time",
                                    System.currentTimeMillis());

                            // Whitelist time in ms adds the span of a still-running
                            // MonitorRunAppService since white_app_start_time to what earlier
                            // spans stored; e.g. 30 000 running plus 90 000 stored gives 120 000.
                            whiteAppRunTime = (System.currentTimeMillis() - whiteAppStartTime) +
                                    ShareProUtil.getInstance(context).getLongValue("white_app_run_time", 0);

                        } else {
                            whiteAppRunTime =
                                    ShareProUtil.getInstance(context).getLongValue("white_app_run_time", 0);
                        }
                        ShareProUtil.getInstance(context).putValue("white_app_run_time", 0L);
                        Log.e("abcerk", "锁屏下运行白名单时间" + whiteAppRunTime / 1000);

                        //如果当前时间与锁屏时间误差大于3分钟就用镇守使的计时
                        int realElapsedTime = ShareProUtil.getInstance(context).getIntValue("real_elapsed_time", 0);
                        // If the counter is more than 180 s ahead of the last checkpoint, the
                        // checkpoint is used; e.g. 900 against 540 gives 360 > 180, so 540 is
                        // reported.
                        if ((elapsedTime - realElapsedTime) > 180) {
                            elapsedTime = realElapsedTime;
                            ShareProUtil.getInstance(context).putValue("real_elapsed_time", 0);
                        }

                        //服务器上传时间
                        String uploadUrl = NetWorkConstant.SUBMIT_LOCK_TIME_POST;
                        // The full count goes to the lock-time endpoint, and the task endpoint
                        // below gets a reduced figure.
                        UploadLockTime.uploadlockTime(context, startLockTime, elapsedTime, uploadUrl);
                        //如果是5.0以上并且是oppo或者魅族启用懒人通道
                        if (Build.VERSION.SDK_INT > 20 && (Build.BRAND.contains("oppo") || Build.BRAND.contains("Meizu"))) {
                            // On these devices the task time leaves out the seconds
                            // MonitorLazyTimeService counted outside the lock, and that count is
                            // then reset for the next task.
                            int elapsedLazyTime = ShareProUtil.getInstance(context).getIntValue("elapsed_lazytime",0);
                            UploadLockTime.uploadlockTime(context,startLockTime,elapsedTime-elapsedLazyTime,
                                    NetWorkConstant.SUBMIT_TASK_TIME_POST);
                            ShareProUtil.getInstance(context).putValue("elapsed_lazytime",0);
                            //否则使用原有方式
                        }else {
                            // Otherwise whitelist seconds are taken off, e.g. 600 - 120 = 480. If
                            // they exceed the count, the full count is sent rather than a negative
                            // one.
                            if ((elapsedTime - whiteAppRunTime / 1000) < 0) {
                                UploadLockTime.uploadlockTime(context, startLockTime, elapsedTime,
                                        NetWorkConstant.SUBMIT_TASK_TIME_POST);
                            } else {
                                UploadLockTime.uploadlockTime(context, startLockTime, elapsedTime - whiteAppRunTime / 1000,
                                        NetWorkConstant.SUBMIT_TASK_TIME_POST);

                            }
                        }

                    }

                    //非任务开始锁屏时间
                    ShareProUtil.getInstance(context).putValue("not_task_start_time",
                            System.currentTimeMillis()+5000);
                    // MonitorLazyTimeService polls istask_timerover to stop, and is_intask set to
                    // false makes the receivers treat later screen changes as outside a task.
                    ShareProUtil.getInstance(context).putValue("istask_timerover", true);
                    ShareProUtil.getInstance(context).putValue("is_intask", false);
                    ShareProUtil.getInstance(context).putValue("elapsedTime", 0);
                    lockScreenLeftTimeText.setText("挑战成功，你赢了");
                    lockScreenLeftTime.setVisibility(View.INVISIBLE);
                    lockScreenTaskName.setText("");
                    lockScreenTaskName.setVisibility(View.GONE);
                    // Cancelling and nulling the timer lets the next renewLeftTime start a new
                    // one.
                    timer.cancel();
                    timer = null;
                    task = null;
                }
            }
        }
    };

}
