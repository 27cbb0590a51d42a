/*
 * Hosts the lock-screen setup screen, made of a duration dial, a mode chooser and a start button,
 * and restores the last duration and mode from preferences when the view is created. Tapping start
 * copies the dial's hour and minute into fields, saves them and branches on the saved mode.
 * Self-discipline mode starts the lock at once. Supervision mode first requires a saved
 * supervisor, then shows a dialog that can text them. Each start path writes the same task flags
 * and start time to preferences, then either calls LockScreenService.lock() or sends a start
 * intent depending on whether the service is found running, and moves the task to the background.
 */
package net.fennefen.mykeyguard.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.List;

import net.fennefen.mykeyguard.R;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.widgets.CustomDialog;
import net.fennefen.mykeyguard.widgets.DragTimeView;
import net.fennefen.mykeyguard.widgets.ModeChooseView;

/**
 * @Description 锁屏的碎片
 */
public class LockScreenFragment extends Fragment implements View.OnClickListener, ModeChooseView.OnModeChooseListener {

    private final String TAG = LockScreenFragment.class.getName();
    private Button btnStart;
    private ModeChooseView modeChooseView;
    private DragTimeView dragTimeView;
    private ShareProUtil shareProUtil;   //SharedPreferences工具类
    /**
     * Filled only in beginLock. The dialog callbacks and startInit read them later, so they hold
     * the values captured at the last start tap.
     */
    private int hour, min;  //图盘设置的时间
    private CustomDialog customDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //自定义事件
        MobclickAgent.onEvent(getActivity(), getClass().getSimpleName());
    }

    //根据类名判断服务是否正在运行
    public static boolean isServiceRunning(Context context, String className) {
        boolean isRunning = false;
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = myManager
                .getRunningServices(30);
        if (runningService.size() > 0) {
            for (int i = 0; i < runningService.size(); i++) {
                if (runningService.get(i).service.getClassName()
                        .equals(className)) {
                    isRunning = true;
                    break;
                }
            }
            return isRunning;
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lockfragment, container, false);
        // Must be set before initView and setUnlockWay, since both read preferences through it.
        shareProUtil = ShareProUtil.getInstance(getActivity());
        customDialog=new CustomDialog(getActivity());
        initView(view);
        setUnlockWay();
        modeChooseView.setonModeChooseListener(this);
        return view;
    }

    //初始化各个控件
    private void initView(View v) {
        btnStart = (Button) v.findViewById(R.id.lockscreen_btn_start);
        btnStart.setOnClickListener(this);
        modeChooseView = (ModeChooseView) v.findViewById(R.id.lockscreen_modechoose);
        dragTimeView = (DragTimeView) v.findViewById(R.id.lockscreen_dragtimeview);
        //设置上一回设置的时间
        dragTimeView.setHour(shareProUtil.getIntValue(PreferenceConstant.KEY_LOCKSCREEN_HOUR, 0));
        dragTimeView.setMinute(shareProUtil.getIntValue(PreferenceConstant.KEY_LOCKSCREEN_MINUTE, 1));
        // The dial angle is the minute count times 6, so 10 minutes gives 60 and 60 minutes would
        // give a full 360.
        dragTimeView.setUpAngle(shareProUtil.getIntValue(PreferenceConstant.KEY_LOCKSCREEN_MINUTE, 1) * 6);
    }

    //设置保存的解锁方式，默认为自律
    public void setUnlockWay() {
        // The stored string is passed through unchanged; choose() only ever writes one of the two
        // mode strings.
        modeChooseView.setMode(shareProUtil.getStringValue("taskmode", "自律"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lockscreen_btn_start:
                beginLock();
                break;
            default:
                break;
        }
    }

    //选择解锁方式时保存所选模式
    @Override
    public void choose(int unlockway) {
        // Only 0 maps to self-discipline; any other value is saved as supervision.
        if (unlockway == 0) {
            shareProUtil.putValue("taskmode", "自律");
        } else
            shareProUtil.putValue("taskmode", "监督");
    }

    //开始锁屏
    private void beginLock() {
        hour = dragTimeView.getHour();
        min = dragTimeView.getMinute();
        Log.d(TAG, "hour: " + hour + "min: " + min);
        // Both values are saved before the zero check, so a 0:00 selection is also remembered for
        // the next visit.
        shareProUtil.putValue(PreferenceConstant.KEY_LOCKSCREEN_HOUR, hour);
        shareProUtil.putValue(PreferenceConstant.KEY_LOCKSCREEN_MINUTE, min);
        // A zero duration only shows a toast and starts nothing.
        if (hour == 0 && min == 0) {
            Toast.makeText(getActivity(), "锁屏已结束。。。", Toast.LENGTH_SHORT).show();
        } else {
            TaskIsStarting();
        }
    }

    //锁屏模式
    private void TaskIsStarting() {
        boolean ContactMode = shareProUtil.getStringValue("taskmode", "自律").equals("监督");
        if (ContactMode) {
            //已经设置了联系人
            if (this.shareProUtil.getBooleanValue("is_supervisor_set", false)) {
                PhoneNumberIsSet();

            }//还没设置联系人
            else {
                PhoneNumberNotSet();
            }
        } else {
            MyselfMode();
        }
    }

    //自律模式开启
    private void MyselfMode() {
        // Runs before the flags so "locktime" already holds the new duration in seconds.
        startInit();
        shareProUtil.putValue("is_intask", true);
        shareProUtil.putValue("istask_timerover", false);
        shareProUtil.putValue("start_time", System.currentTimeMillis());  //保存任务开始时间
        //判断服务是否正在运行
        if (!isServiceRunning(getActivity(), "net.fennefen.mykeyguard.service.LockScreenService")) {
            //显示服务
            LockScreenService.elapsedTime = 0;
            LockScreenService.lockScreenTaskName.setText("");
            LockScreenService.lockScreenTaskName.setVisibility(View.GONE);
            LockScreenService.lock();
        } else {
            getActivity().startService(new Intent(getActivity(), LockScreenService.class));
        }
        //转到后台
        getActivity().moveTaskToBack(false);
    }

    //监督模式，已设置联系人
    private void PhoneNumberIsSet() {
        startInit();
        // Rewrites the mode even though TaskIsStarting only reaches here when it already reads as
        // supervision.
        shareProUtil.putValue("taskmode", "监督");
        // The negative button starts the task without texting. The positive button does the same
        // steps after sending the SMS, so the two callbacks must be kept in step when either
        // changes.
        customDialog.showDialog("告诉监督人我要放下手机喽", "不说", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareProUtil.putValue("is_intask", true);
                shareProUtil.putValue("istask_timerover", false);
                shareProUtil.putValue("start_time", System.currentTimeMillis());
                //该服务没启动
                if (!isServiceRunning(getActivity(), "net.fennefen.mykeyguard.service.LockScreenService")) {
                    //显示服务
                    LockScreenService.elapsedTime = 0;
                    LockScreenService.lockScreenTaskName.setText("");
                    LockScreenService.lockScreenTaskName.setVisibility(View.GONE);
                    LockScreenService.lock();

                } else {
                    getActivity().startService(new Intent(getActivity(), LockScreenService.class));
                }
                getActivity().moveTaskToBack(false);
                customDialog.dialogDisiss();
            }
        }, "好哒", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Falls back to an empty number if no supervisor phone was saved.
                String phoneNumber = shareProUtil.getStringValue("supervisor_phone", "");
                SmsManager smsManager = SmsManager.getDefault();
                // The message states the total minutes, e.g. 1 hour 30 minutes gives 1*60+30 = 90.
                // No sent or delivery intents are passed, so a failed send is not reported here.
                smsManager.sendTextMessage(phoneNumber, null, "放下手机，立地成佛！" + (hour * 60 + min) + "分钟后我又是一条好汉！（来自“拾光”小贴士）", null, null);
                shareProUtil.putValue("is_intask", true);
                shareProUtil.putValue("istask_timerover", false);
                shareProUtil.putValue("start_time", System.currentTimeMillis());
                //该服务没启动
                if (!isServiceRunning(getActivity(), "net.fennefen.mykeyguard.service.LockScreenService")) {
                    //显示服务
                    LockScreenService.elapsedTime = 0;
                    LockScreenService.lockScreenTaskName.setText("");
                    LockScreenService.lockScreenTaskName.setVisibility(View.GONE);
                    LockScreenService.lock();
                } else {
                    getActivity().startService(new Intent(getActivity(), LockScreenService.class));
                }
                getActivity().moveTaskToBack(false);
                customDialog.dialogDisiss();
            }
        });
    }

    //监督模式，未设置联系人
    private void PhoneNumberNotSet() {
        customDialog.showDialog("您还没有设置联系人，暂时无法使用该模式", "暂不设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dialogDisiss();
            }
        }, "立即设置", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only closes and opens the contact screen; the lock is not started, so
                // the user must tap start again after saving a supervisor.
                startActivity(new Intent(getActivity(), ContacterActivity.class));
                customDialog.dialogDisiss();
            }
        });
    }

    //初始化一些信息
    private void startInit() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        //当前时分加上设置的时长，未被使用
        Integer currentTime1 = (cal.get(Calendar.HOUR_OF_DAY) + hour) * 100 + (cal.get(Calendar.MINUTE) + min);
        // Duration in seconds: 1 hour 30 minutes gives (60+30)*60 = 5400.
        shareProUtil.putValue("locktime", (hour * 60 + min) * 60);
    }
}
