/*
 * Checks weekly lock tasks from the add screen to the lock they cause, with the clock pinned by
 * replacing the default time zone. Before each test the clock reads local noon on one fixed date,
 * and setLocalTime moves it to an alarm's start before that alarm fires. save fills
 * AddTaskActivity as a user would, while at and today give expected times and weekdays.
 * LockScreenService is run directly and checked through its static fields.
 */
package net.fennefen.mykeyguard;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.fennefen.mykeyguard.activity.AddTaskActivity;
import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.utils.TaskSQLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import kankan.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Weekly lock tasks: adding them, their alarms, and the lock their alarm (or their saving) starts. */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

    /**
     * Weekday checkboxes indexed by app day minus one: WEEK[0] is Monday, WEEK[6] Sunday.
     */
    private static final int[] WEEK = {R.id.check_week1, R.id.check_week2, R.id.check_week3, R.id.check_week4,
            R.id.check_week5, R.id.check_week6, R.id.check_week7};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Default zone and locale as found, restored after each test because tests replace both.
     */
    private TimeZone zone;
    private Locale locale;
    /**
     * Static so the static setLocalTime can use it; recomputed before each test.
     */
    private static long midnight;

    @Before
    public void atNoon() throws Exception {
        TestSupport.freshPreferences();
        zone = TimeZone.getDefault();
        locale = Locale.getDefault();
        // Subtracting 6 hours before rounding down to a UTC day puts midnight 6 to 30 hours back.
        // At 03:00 UTC it lands on 00:00 the day before (27 hours back), and at 23:00 UTC on 00:00
        // the same day (23 hours back). Local noon then needs an offset of -18 to +6 hours.
        midnight = (System.currentTimeMillis() - 6 * 3600000L) / (24 * 3600000L) * (24 * 3600000L);
        setLocalTime(12, 0);
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void addedTaskIsStoredListedAndAlarmedAndItsAlarmStartsTheLock() {
        ShareProUtil.getInstance(app).putValue(PreferenceConstant.KEY_FUNCTION_GUIDE, true);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // Drops services started while MainActivity was set up, so the next started service
        // checked is the one the alarm starts.
        shadowOf(app).clearStartedServices();
        main.tvSetRightSec.performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddTaskActivity.class.getName(), add.getComponent().getClassName());
        AddTaskActivity a = Robolectric.buildActivity(AddTaskActivity.class, add).setup().get();
        assertTrue(((CheckBox) a.findViewById(WEEK[today() - 1])).isChecked());
        save(a, "午休", 14, 0, 14, 30, today());
        assertEquals("添加任务成功", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // Takes MainActivity back through the lifecycle, as returning from the add screen does, so
        // its list holds the new task.
        mc.pause().stop().restart().start().resume();
        ListView list = (ListView) main.findViewById(R.id.lv_body);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("午休", text(row, R.id.task_tv_remark));
        assertEquals("14:00-14:30", text(row, R.id.task_tv_time));
        assertEquals(String.valueOf(today()), text(row, R.id.task_tv_week));

        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // At noon today's 14:00 is still ahead, so the first alarm is today.
        assertEquals(at(0, 14, 0), alarm.triggerAtTime);

        // The clock moves to the alarm time first, so the app sees the window as begun when the
        // alarm arrives.
        setLocalTime(14, 0);
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LockScreenService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records started services, so the recorded intent is run here.
        Robolectric.buildService(LockScreenService.class, service).create().startCommand(0, 1);
        assertTrue(LockScreenService.isLocked);
        // The window 14:00-14:30 is 30 minutes, 1800 seconds.
        assertEquals(30 * 60, LockScreenService.lockScreenLeftTime.getMax());
        // Having fired, the task's alarm moves to the same weekday next week.
        assertEquals(at(7, 14, 0), alarms().peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void alarmGoesToTheNearestChosenDayOnceTodaysStartHasPassed() {
        // (t + 1) % 7 + 1 is two days after t within 1..7: Saturday, 6, gives Monday, 1, and
        // Sunday, 7, gives Tuesday, 2.
        int t = today(), later = (t + 1) % 7 + 1;
        save(addTaskScreen(), "晨跑", 8, 0, 9, 0, t, later);
        // 8:00 today has passed at noon, so the alarm goes to the other chosen day, two days on.
        assertEquals(at(2, 8, 0), alarms().peekNextScheduledAlarm().triggerAtTime);
        // weekDay holds the chosen days as digits in ascending order, for example 16 for Saturday
        // and Monday.
        assertEquals(Math.min(t, later) + "" + Math.max(t, later), new TaskSQLite(app).onSelect().get(0).get("weekDay"));
    }

    @Test
    public void taskWithoutDayWithEmptyWindowOrClashingIsRefused() {
        AddTaskActivity a = addTaskScreen();
        save(a, "甲", 14, 0, 15, 0);
        assertEquals("请选择至少一个日期开始任务", ShadowToast.getTextOfLatestToast());
        save(a, "甲", 14, 0, 14, 0, today());
        assertEquals("您设置了无效的时间段~", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        save(a, "甲", 14, 0, 15, 0, today());
        assertTrue(a.isFinishing());

        AddTaskActivity b = addTaskScreen();
        // today() % 7 + 1 is tomorrow, with Sunday wrapping to Monday; 14:30-15:30 today overlaps
        // 甲's 14:00-15:00, so the whole task is refused, its other day included.
        save(b, "乙", 14, 30, 15, 30, today() % 7 + 1, today());
        assertEquals("与任务:甲时间段冲突", ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());
        assertEquals(1, new TaskSQLite(app).onSelect().size());
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void overnightTaskClashesWithALaterTaskOfItsDayWhicheverDayItIs() {
        // Each day's 22:00-06:00 task ends before the next day's starts, so all seven are
        // accepted, while 乙 is refused each time and never stored. Day 7 covers the window that
        // runs from Sunday into Monday.
        for (int d = 1; d <= 7; d++) {
            save(addTaskScreen(), "甲" + d, 22, 0, 6, 0, d);
            assertEquals("添加任务成功", ShadowToast.getTextOfLatestToast());
            save(addTaskScreen(), "乙", 23, 0, 23, 30, d);
            assertEquals("与任务:甲" + d + "时间段冲突", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void savedTaskWhoseWindowHasBegunLocksAtOnceForTheTimeLeft() {
        // The service runs first and is unlocked, so the lock seen after the save comes from the
        // save itself.
        startLockService();
        assertFalse(LockScreenService.isLocked);
        save(addTaskScreen(), "上课", 11, 0, 13, 0, today());
        assertTrue(LockScreenService.isLocked);
        assertEquals("上课", LockScreenService.lockScreenTaskName.getText().toString());
        // At noon, 11:00-13:00 has one hour left: 3600 seconds.
        assertLockSeconds(3600);

        TaskSQLite db = new TaskSQLite(app);
        // Removes 上课 so the overnight task below cannot clash with it.
        db.onDelete(db.onSelect().get(0).get("_id"));
        // where the week ends today, as Sunday does where it starts on Monday, the window still ends tomorrow
        Locale.setDefault(Locale.forLanguageTag("zh-CN-u-fw-" + new String[]{"mon", "tue", "wed", "thu", "fri", "sat", "sun"}[today() % 7]));
        // The locale's fw extension makes the week start tomorrow, since index today() % 7 names
        // the day after today (Monday, 1, picks tue), so today is the week's last day. From noon,
        // 11:00-10:00 has 22 hours left, until 10:00 tomorrow.
        save(addTaskScreen(), "熬夜", 11, 0, 10, 0, today());
        assertLockSeconds(22 * 3600);
    }

    @Test
    public void alarmWhileTheLockServiceRunsRelocksInPlaceForTheWholeOvernightTask() {
        startLockService();
        // Lists LockScreenService among running services, so the app finds it running when the
        // alarm fires.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LockScreenService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        save(addTaskScreen(), "夜读", 22, 30, 6, 0, today());
        ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(at(0, 22, 30), alarm.triggerAtTime);

        shadowOf(app).clearStartedServices();
        setLocalTime(22, 30);
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        // With the service already running no new start is made; the lock happens inside the
        // running service.
        assertNull(shadowOf(app).getNextStartedService());
        assertTrue(LockScreenService.isLocked);
        assertEquals("夜读", LockScreenService.lockScreenTaskName.getText().toString());
        // From 22:30 to 06:00 is 7.5 hours, 27000 seconds, the whole window, because the alarm
        // fires at its start.
        assertEquals(7 * 3600 + 30 * 60, LockScreenService.lockScreenLeftTime.getMax());
    }

    /**
     * Makes the local clock read h:m now, through the default time zone that the app's Calendar uses, on the date of
     * the test's midnight: the UTC one 6 to 30 hours before its start, which keeps one date and each offset within 18 hours.
     */
    private static void setLocalTime(int h, int m) {
        // The offset is the target time minus now; for example, noon with midnight 20 hours back
        // gives -8 hours. Offsets stay within 18 hours, about 6.5e7 ms, so the int cast does not
        // overflow.
        TimeZone.setDefault(new SimpleTimeZone((int) (midnight + h * 3600000L + m * 60000L - System.currentTimeMillis()), "test"));
    }

    /** Today as the app numbers weekdays: 1 Monday to 7 Sunday. */
    private static int today() {
        // Calendar numbers Sunday 1 to Saturday 7, so minus one gives Monday 1 and Sunday 0, which
        // becomes 7.
        int w = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        return w == 0 ? 7 : w;
    }

    /**
     * Epoch ms of h:m:00.000 local time daysAhead days from today in the current default zone;
     * adding to DAY_OF_MONTH rolls over month ends.
     */
    private static long at(int daysAhead, int h, int m) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysAhead);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private AddTaskActivity addTaskScreen() {
        return Robolectric.buildActivity(AddTaskActivity.class).setup().get();
    }

    /** Fills the add-task screen as a user would (title, the four wheels, the chosen weekdays) and taps save. */
    private static void save(AddTaskActivity a, String name, int sh, int sm, int eh, int em, int... days) {
        ((EditText) a.findViewById(R.id.addTask_et_title)).setText(name);
        ((WheelView) a.findViewById(R.id.addtask_wheel_start_hour)).setCurrentItem(sh);
        ((WheelView) a.findViewById(R.id.addtask_wheel_start_minute)).setCurrentItem(sm);
        ((WheelView) a.findViewById(R.id.addtask_wheel_end_hour)).setCurrentItem(eh);
        ((WheelView) a.findViewById(R.id.addtask_wheel_end_minute)).setCurrentItem(em);
        // Every box is set, so today's preset box is cleared when today is not in days; with no
        // days all seven end unchecked.
        for (int i = 1; i <= 7; i++) {
            boolean on = false;
            for (int d : days) {
                on |= d == i;
            }
            ((CheckBox) a.findViewById(WEEK[i - 1])).setChecked(on);
        }
        a.findViewById(R.id.addTask_btn_add).performClick();
    }

    /** Runs the lock service as MainActivity's startService does. */
    private void startLockService() {
        // startCommand with flags 0 and start id 1, as for a first start.
        Robolectric.buildService(LockScreenService.class, new Intent(app, LockScreenService.class)).create().startCommand(0, 1);
    }

    private void assertLockSeconds(int expected) {
        int max = LockScreenService.lockScreenLeftTime.getMax();
        // Accepts expected - 29 to expected seconds: time passing between the save and the check
        // can only shorten what is left.
        assertTrue("lock " + max, max <= expected && max > expected - 30);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static String text(View row, int id) {
        // Whitespace is stripped so spacing in the row layout does not matter.
        return ((TextView) row.findViewById(id)).getText().toString().replaceAll("\\s+", "");
    }
}
