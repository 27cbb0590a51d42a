/*
 * Handles the AlarmTask broadcast that starts a scheduled task. It reads the task extras, works
 * out the lock length in seconds, and records the task state in preferences. It then either starts
 * LockScreenService or, when the service is already running, locks it again with the new task's
 * name and reminder. Finally it passes the same task details to AddTaskActivity.setTimeTask.
 */
package net.fennefen.mykeyguard.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Calendar;

import net.fennefen.mykeyguard.activity.AddTaskActivity;
import net.fennefen.mykeyguard.activity.LockScreenFragment;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.utils.ShareProUtil;

public class TaskAlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ShareProUtil shareProUtil = ShareProUtil.getInstance(context);
        if ("AlarmTask".equals(intent.getAction())) {

            String taskName = intent.getStringExtra("taskName");
            final String taskMode = intent.getStringExtra("taskMode");

            int taskId = intent.getIntExtra("taskId", -1);

            int startHour = intent.getIntExtra("startHour", -1);
            int startMinute = intent.getIntExtra("startMinute", -1);
            int endHour = intent.getIntExtra("endHour", -1);
            int endMinute = intent.getIntExtra("endMinute", -1);

            String weekDay = intent.getStringExtra("weekDay");

            // Both times are converted to seconds since midnight. For example, a start of 22:30
            // gives 81000 and an end of 06:00 gives 21600; the end is not greater, so the result
            // is 21600 - 81000 + 86400 = 27000 seconds, or 7.5 hours. Equal start and end times
            // give a full 86400.
            long lockTime ;
            // 结束时间不晚于开始时间时视为跨天
            if((endHour * 60 + endMinute)*60 > (startHour * 60 + startMinute)*60)
                lockTime = (endHour * 60 + endMinute)*60 - (startHour * 60 + startMinute)*60 ;
            else
                lockTime = (endHour * 60 + endMinute)*60 - (startHour * 60 + startMinute)*60 + 3600*24L ;

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR, startHour);
            calendar.set(Calendar.MINUTE, startMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            // These keys are written before the service is started or locked again below, so any
            // read of them after this point sees this task's values.
            shareProUtil.putValue("taskmode",taskMode); //存任务类型

            shareProUtil.putValue("is_intask", true);
            shareProUtil.putValue("is_alarmtask", true); //用来辨别启动的服务是手动还是定时

            shareProUtil.putValue("istask_timerover",false); //正常锁屏按钮还是正常锁定

            shareProUtil.putValue("start_time", System.currentTimeMillis()); //保存定时启动时间

            shareProUtil.putValue("locktime",(int) lockTime);

            shareProUtil.putValue("task_name",taskName);

            // The static fields of LockScreenService are used only in the else branch, that is,
            // only when this class-name check finds the service running.
            if (!LockScreenFragment.isServiceRunning(context, "net.fennefen.mykeyguard.service.LockScreenService")) {

                //不服务的情况下，启动服务
                context.startService(new Intent(context, LockScreenService.class));

            } else {
                // An existing lock is released before the task name, elapsed time and reminder are
                // updated and lock() is called again.
                if(LockScreenService.isLocked)
                    LockScreenService.unlock();
                LockScreenService.lockScreenTaskName.setText(taskName);
                LockScreenService.lockScreenTaskName.setVisibility(View.VISIBLE);
                LockScreenService.elapsedTime = 0;
                // MODE_MUSIC selects ringtone, vibration or both; the default "none", and any
                // other value, matches no branch, so no reminder is given.
                final String remindMode = ShareProUtil.getInstance(context).getStringValue("MODE_MUSIC","none");

                if(remindMode.equals("铃声"))
                    LockScreenService.musicMode();
                else if(remindMode.equals("震动"))
                    LockScreenService.vibratorMode();
                else if(remindMode.equals("铃声+震动")){
                    LockScreenService.musicMode();
                    LockScreenService.vibratorMode();
                }
                LockScreenService.lock();
            }

            // This runs on both branches and passes the same extras back, with false as the last
            // argument.
            AddTaskActivity.setTimeTask(context, taskId, weekDay, startHour, startMinute, endHour, endMinute, taskName, taskMode,false);
        }
    }
}
