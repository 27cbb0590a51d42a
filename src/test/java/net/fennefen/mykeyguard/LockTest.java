/*
 * Drives the lock flow through real activities, views and services under Robolectric. The lock
 * tab's dial sets a time, LockScreenService shows the overlay and counts down, and tests cover
 * unlocking, emergency unlocks, the whitelist, background thumbnails and the phone book.
 * LockScreenService keeps its timer, task, overlay, progress bar and elapsed time in static
 * fields; tests read and tick them directly, and @After cancels the timer so no countdown leaks
 * into the next test. Started services are not run on their own, so runStartedService finds the
 * intent and runs it through one ServiceController per test. resumeTask writes a task's preference
 * keys to resume a lock part way through.
 */
package net.fennefen.mykeyguard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.fennefen.mykeyguard.activity.ChangeBkgActivity;
import net.fennefen.mykeyguard.activity.ContacterActivity;
import net.fennefen.mykeyguard.activity.MainActivity;
import net.fennefen.mykeyguard.activity.WhiteListAddActivity;
import net.fennefen.mykeyguard.activity.WhiteListMainActivity;
import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.constants.PreferenceConstant;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.service.MonitorLazyTimeService;
import net.fennefen.mykeyguard.service.MonitorRunAppService;
import net.fennefen.mykeyguard.utils.BitmapLruUtil;
import net.fennefen.mykeyguard.utils.ShareProUtil;
import net.fennefen.mykeyguard.widgets.DragTimeView;
import net.fennefen.mykeyguard.widgets.LockScreenUnlockView;
import net.fennefen.mykeyguard.widgets.LockScreenUnlockView5_0;
import net.fennefen.mykeyguard.widgets.lockScreenDialog;
import net.fennefen.mykeyguard.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * Null at each test's start, because JUnit builds a new instance per test; it is then reused
     * when the service is started again within the same test.
     */
    private ServiceController<LockScreenService> service;

    @Before
    public void setUp() {
        // Fresh preferences, so one test's task flags or login do not carry over.
        TestSupport.freshPreferences();
    }

    @After
    public void stopCountdown() {
        // The timer is static and would otherwise keep ticking into the next test.
        if (LockScreenService.timer != null) {
            LockScreenService.timer.cancel();
            // Reset to null, because tests assert null once a task has ended.
            LockScreenService.timer = null;
        }
    }

    @Test
    public void lockSetOnTabCountsDownThenEndsAndUploadsLockTime() {
        TestSupport.login("13900000001");
        MainActivity main = startMain();
        // Opens the lock tab; idling lets the tab's posted work run before the dial is used.
        main.findViewById(R.id.main_tab_lock).performClick();
        ShadowLooper.idleMainLooper();

        // Tap the dial centre, pick 0 h 2 min on the wheels, then start.
        DragTimeView dial = (DragTimeView) main.findViewById(R.id.lockscreen_dragtimeview);
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight() / 2f);
        // The tap on the dial's centre opens the time picker.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((kankan.wheel.widget.WheelView) picker.findViewById(R.id.select_dialog_wheel_minute)).setCurrentItem(2);
        picker.findViewById(R.id.select_dialog_submit).performClick();
        // Start launches LockScreenService; runStartedService then actually runs it.
        main.findViewById(R.id.lockscreen_btn_start).performClick();
        runStartedService();

        View overlay = LockScreenService.mLockView;
        assertTrue(overlay.isAttachedToWindow());
        // 0 h 2 min on the picker gives a maximum of 120 s.
        assertEquals(120, LockScreenService.lockScreenLeftTime.getMax());
        assertTrue(((TextView) overlay.findViewById(R.id.lock_screen_tv_time_left)).getText().toString().startsWith("距离挑战成功还剩0"));

        // Run the countdown here: the service's own timer task, one tick at a time instead of once a second.
        LockScreenService.timer.cancel();
        // 130 ticks cover the 120-second countdown with a margin. The loop stops as soon as the
        // service clears task at the end.
        for (int i = 0; i < 130 && LockScreenService.task != null; i++) {
            LockScreenService.task.run();
            ShadowLooper.idleMainLooper();
        }
        // both the lock time and the saved time of the two minutes reach the server
        TestSupport.waitFor(() -> TestSupport.locked("day") == 120000 && TestSupport.savedHours() == 0.03);
        // A default of true makes a missing key fail the check.
        assertFalse(prefs().getBooleanValue("is_intask", true));
        assertEquals("挑战成功，你赢了", ((TextView) overlay.findViewById(R.id.lock_screen_tv_time_left)).getText().toString());

        // After the end, dragging the lock onto the unlock target lifts the overlay.
        dragToUnlock(overlay);
        ShadowLooper.idleMainLooper();
        assertFalse(overlay.isAttachedToWindow());
    }

    @Test
    public void dialTurnsFromWhereTheFingerReachesTheRingAndCountsHoursFromThePickersMinute() {
        MainActivity main = startMain();
        main.findViewById(R.id.main_tab_lock).performClick();
        ShadowLooper.idleMainLooper();
        DragTimeView dial = (DragTimeView) main.findViewById(R.id.lockscreen_dragtimeview);
        // Pressed inside the ring, off its band, and slid onto the band at 3 o'clock: no turn yet.
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() * 0.73f, dial.getWidth() / 2f);
        // The finger slides from inside the ring onto its band at 90 degrees.
        ring(dial, MotionEvent.ACTION_MOVE, 90);
        ring(dial, MotionEvent.ACTION_UP, 90);
        // Entering the band does not turn the dial, so it still reads 1 minute.
        assertEquals(1, dial.getMinute());

        // Turned on to 57 minutes, set to 2 on the picker, then turned on by one minute: still 0 hours.
        ring(dial, MotionEvent.ACTION_DOWN, 0);
        // Steps of at most 90 degrees keep each move a short clockwise turn; the turn from 12
        // o'clock to 340 degrees ends on 57 minutes.
        for (int angle : new int[] {90, 180, 270, 340}) {
            ring(dial, MotionEvent.ACTION_MOVE, angle);
        }
        ring(dial, MotionEvent.ACTION_UP, 340);
        assertEquals(57, dial.getMinute());
        // A tap on the centre opens the picker again.
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, dial.getHeight() / 2f);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((kankan.wheel.widget.WheelView) picker.findViewById(R.id.select_dialog_wheel_minute)).setCurrentItem(2);
        picker.findViewById(R.id.select_dialog_submit).performClick();
        // An 8-degree turn (12 to 20) moves on from the picker's 2 minutes to 3. The hour stays 0
        // because counting restarts from 2, not from the earlier 57.
        ring(dial, MotionEvent.ACTION_DOWN, 12);
        ring(dial, MotionEvent.ACTION_MOVE, 20);
        ring(dial, MotionEvent.ACTION_UP, 20);
        assertEquals(3, dial.getMinute());
        assertEquals(0, dial.getHour());
    }

    @Test
    public void lockDraggedFarAlongADiagonalStaysOnIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Both unlock view variants must behave the same.
        for (ViewGroup unlock : new ViewGroup[] {new LockScreenUnlockView(app, null), new LockScreenUnlockView5_0(app, null)}) {
            // An exact 1080x1920 measure makes the layout the same on every run.
            unlock.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            unlock.layout(0, 0, 1080, 1920);
            // Child 1 is the draggable lock.
            View lock = unlock.getChildAt(1);
            float x = (lock.getLeft() + lock.getRight()) / 2f;
            float y = (lock.getTop() + lock.getBottom()) / 2f;
            touch(unlock, MotionEvent.ACTION_DOWN, x, y);
            // Drags 1000 px up and to the left, past the view's edge.
            touch(unlock, MotionEvent.ACTION_MOVE, x - 1000, y - 1000);
            // The gap between finger and lock centre is equal on both axes within 2 px, so the
            // lock moved along the finger's 45-degree line even where it stopped.
            assertEquals(x - lock.getX() - lock.getWidth() / 2f, y - lock.getY() - lock.getHeight() / 2f, 2);
        }
    }

    @Test
    public void whitelistedAppNoLongerInstalledIsShownByItsPackageNameAndNotSelected() {
        Application app = RuntimeEnvironment.getApplication();
        String gone = "com.example.gone";
        // The preference holds comma-separated package names; this one is not installed.
        prefs().putValue("WhiteListString", gone);
        Activity add = Robolectric.buildActivity(WhiteListAddActivity.class).setup().get();
        // "(0/2)" shows that the uninstalled app is not counted as selected.
        assertEquals("添加白名单应用(0/2)", ((TextView) add.findViewById(R.id.title_name)).getText().toString());
        // Alone, and after an installed app: the whitelist screen and the lock's whitelist dialog show it by name.
        for (String list : new String[] {gone, app.getPackageName() + "," + gone}) {
            prefs().putValue("WhiteListString", list);
            // The uninstalled app is always last: index 0 alone, index 1 after this app's own
            // package.
            int at = list.split(",").length - 1;
            ListView shown = (ListView) Robolectric.buildActivity(WhiteListMainActivity.class).setup().get().findViewById(R.id.WhiteListMainListViewlv);
            View row = shown.getAdapter().getView(at, null, shown);
            assertEquals(gone, ((TextView) row.findViewById(R.id.white_list_item_titletv)).getText().toString());
            lockScreenDialog dialog = new lockScreenDialog(app, true, false);
            dialog.setWhiteListContent();
            dialog.showDialog();
            // Uses the dialog's first or second name slot to match the index.
            int name = at == 0 ? R.id.lock_screen_dialog_whitelist_tv_name1 : R.id.lock_screen_dialog_whitelist_tv_name2;
            assertEquals(gone, ((TextView) dialog.findViewById(name)).getText().toString());
        }
    }

    /**
     * The screen qualifier below fixes the screen size, so the grid lays out the same cells on
     * every run.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void backgroundThumbnailDecodedLateLeavesTheGridCellReusedMeanwhile() {
        ChangeBkgActivity screen = Robolectric.buildActivity(ChangeBkgActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.change_bkg_gv);
        View cell = grid.getChildAt(0);
        ImageView picture = (ImageView) cell.findViewById(R.id.bg_imageview_item_imagview);
        // Waits until the first cell's picture is shown.
        TestSupport.waitFor(() -> picture.getDrawable() != null);
        // Drains pending decodes so only the ones started below are in flight.
        decoded();
        // The cell is reused for the last picture, not decoded yet, then at once again for the first, decoded before.
        int last = grid.getCount() - 1;
        // Reuses the first cell's view for the last item, whose picture is not cached, so a decode
        // starts; then at once reuses it for item 0, which is cached.
        grid.getAdapter().getView(last, cell, grid);
        grid.getAdapter().getView(0, cell, grid);
        // lruUtil is read by reflection so the test can see when the late decode lands.
        BitmapLruUtil cache = ReflectionHelpers.getField(screen, "lruUtil");
        // Waits until the late decode of the last picture is cached.
        TestSupport.waitFor(() -> cache.get(String.valueOf(screen.images[last])) != null);
        decoded();
        // The cell now shows item 0, so the late bitmap must not have replaced its picture.
        assertNotSame(cache.get(String.valueOf(screen.images[last])), ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }

    @Test
    public void emergencyUnlockOnOverlayUsesOneOfTheMonthsUnlocks() {
        TestSupport.login("13900000002");
        // A 600 s task that began 100 s ago.
        View overlay = resumeTask(600, 100000);
        assertTrue(overlay.isAttachedToWindow());
        // Elapsed time runs from start_time; 101 to 110 s leaves room for the first tick and slow
        // runs.
        assertTrue("elapsed " + LockScreenService.elapsedTime, LockScreenService.elapsedTime >= 101 && LockScreenService.elapsedTime <= 110);
        // A newly logged-in user starts the month with 15 unlocks once the count has loaded.
        TestSupport.waitFor(() -> prefs().getIntValue("unlock_times", -1) == 15);

        dragToUnlock(overlay);
        clickDialogButton(R.id.custom_dialog_btn3);   // 仍要玩手机
        // The dialog shows the count before this unlock uses it.
        assertEquals("您本月紧急次数还剩15次，紧急解锁将分享到社交平台，你确定吗？", dialogText());
        clickDialogButton(R.id.custom_dialog_btn3);   // 确定
        ShadowLooper.idleMainLooper();
        assertFalse(overlay.isAttachedToWindow());

        // The unlock is shared to WeChat; its answer comes back to the app's WXEntryActivity.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains the looper so the share request starts its activity.
        ShadowLooper.idleMainLooper();
        // WXEntryActivity is built from the intent the app actually started, the way the share's
        // answer comes back.
        Robolectric.buildActivity(WXEntryActivity.class, nextStartedActivity(WXEntryActivity.class)).setup();

        // The count drops to 14 only after the share answer.
        TestSupport.waitFor(() -> prefs().getIntValue("unlock_times", -1) == 14);
        assertFalse(prefs().getBooleanValue("is_intask", true));
        // The task ended, and its timer went with it.
        assertNull(LockScreenService.timer);
        TestSupport.waitFor(() -> TestSupport.locked("day") > 0);
        long count = TestSupport.locked("day");
        // Locked time covers the elapsed 101 s and more, with slack up to 115000 ms.
        assertTrue("count " + count, count >= 101000 && count <= 115000);
    }

    @Test
    public void emergencyUnlockIsRefusedWhenTheMonthsUnlocksAreUsedUp() {
        TestSupport.login("13900000003");
        // This month's 15 unlocks were used earlier.
        AtomicInteger used = new AtomicInteger();
        // 15 direct POSTs to the unlock URL use up this month's unlocks on the server before the
        // app starts.
        for (int i = 0; i < 15; i++) {
            x.http().request(HttpMethod.POST, new RequestParams(NetWorkConstant.SUBMIT_UNLOCK_POST), new Callback.CommonCallback<String>() {
                public void onSuccess(String result) {
                    used.incrementAndGet();
                }
                public void onError(Throwable ex, boolean isOnCallback) { }
                public void onCancelled(CancelledException cex) { }
                public void onFinished() { }
            });
        }
        // Waits for all 15 answers before the task begins.
        TestSupport.waitFor(() -> used.get() == 15);

        // A 600 s task, 10 s in.
        View overlay = resumeTask(600, 10000);
        // The app loads 0 remaining unlocks.
        TestSupport.waitFor(() -> prefs().getIntValue("unlock_times", -1) == 0);
        dragToUnlock(overlay);
        clickDialogButton(R.id.custom_dialog_btn3);   // 仍要玩手机
        assertEquals("您本月的紧急解锁次数已经用完", dialogText());
        // btn1 closes the refusal dialog.
        clickDialogButton(R.id.custom_dialog_btn1);
        ShadowLooper.idleMainLooper();
        // The lock stays, and so does the task flag.
        assertTrue(overlay.isAttachedToWindow());
        assertTrue(prefs().getBooleanValue("is_intask", false));

        // Should the POST still be made, the server refuses it and the app keeps the lock.
        LockScreenUnlockView.setEmergentUnlockTimes();
        // The server's refusal appears as a toast, and neither the count nor the task flag
        // changes.
        TestSupport.waitFor(() -> "您本月的紧急解锁次数已经用完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, prefs().getIntValue("unlock_times", -1));
        assertTrue(prefs().getBooleanValue("is_intask", false));
    }

    @Test
    public void taskWhoseTimeRanOutWhileTheServiceWasDownEndsWithoutLocking() {
        // 601 s have passed of a 600 s task, so it is already over when the app starts.
        View overlay = resumeTask(600, 601000);
        assertFalse(overlay.isAttachedToWindow());
        assertFalse(prefs().getBooleanValue("is_intask", true));
        // The flag records that the task ran out of time.
        assertTrue(prefs().getBooleanValue("istask_timerover", false));
        assertNull(LockScreenService.timer);

        // A lazy pass (oppo, Meizu) whose budget is spent as the task is over stops without locking again.
        prefs().putValue("lazytime", 0);
        // Creating the service starts one pass.
        Robolectric.buildService(MonitorLazyTimeService.class).create();
        // elapsed_lazytime reaching 1 shows that the pass ran.
        TestSupport.waitFor(() -> prefs().getIntValue("elapsed_lazytime", 0) == 1);
        // The pass did not attach the overlay again.
        assertFalse(overlay.isAttachedToWindow());
    }

    @Test
    public void appWatchEndsWithoutCrashWhenNoTaskRunsAndAnotherAppIsInFront() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // A usage record puts another app in front.
        UsageStats game = new UsageStats();
        game.mPackageName = "com.example.game";
        // Begin and last-used times are now.
        game.mBeginTimeStamp = game.mLastTimeUsed = System.currentTimeMillis();
        game.mEndTimeStamp = Long.MAX_VALUE / 2;
        ((ShadowUsageStatsManager) Shadow.extract(app.getSystemService(Context.USAGE_STATS_SERVICE))).addUsageStats(UsageStatsManager.INTERVAL_DAILY, game);
        AtomicReference<Throwable> crash = new AtomicReference<>();
        Thread.UncaughtExceptionHandler normal = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions from any thread are captured here instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash.set(e));
        try {
            MonitorRunAppService watch = Robolectric.buildService(MonitorRunAppService.class).create().get();
            // With no task running, the service stops itself.
            TestSupport.waitFor(() -> shadowOf(watch).isStoppedBySelf());
            // Gives late background work time to throw before the handler is restored.
            Thread.sleep(200);
        } finally {
            // Restored in finally so later tests keep the normal handler.
            Thread.setDefaultUncaughtExceptionHandler(normal);
        }
        assertNull(crash.get());
    }

    @Test
    public void serviceStartedAgainDuringALockKeepsOneOverlayAndItsListenersOnce() {
        View first = resumeTask(600, 10000);
        Application app = RuntimeEnvironment.getApplication();
        // A second start while the lock is shown.
        app.startService(new Intent(app, LockScreenService.class));   // as a task's alarm or the lock tab does
        runStartedService();
        // The first overlay is removed and a new one is attached.
        assertFalse(first.isAttachedToWindow());
        assertTrue(LockScreenService.mLockView.isAttachedToWindow());
        // Exactly one screen-off receiver, so the restart did not register it twice.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        service.destroy();
        // Destroying the service unregisters the receiver.
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).size());
        // No phone state events are still being listened for.
        assertEquals(0, shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
    }

    @Test
    public void wakeLockOfAScreenOffIsReleasedAtScreenOnAlsoWhenTheTaskEndedMeanwhile() {
        // About 10 s remain of a 600 s task.
        resumeTask(600, 590000);
        // The timer is cancelled so the ticks below can be run by hand.
        LockScreenService.timer.cancel();
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        // Turning the screen off takes a wake lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Up to 30 ticks are enough to finish the remaining 10 s; the loop stops when task is
        // cleared.
        for (int i = 0; i < 30 && LockScreenService.task != null; i++) {
            LockScreenService.task.run();
            ShadowLooper.idleMainLooper();
        }
        assertFalse(prefs().getBooleanValue("is_intask", true));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        // The wake lock is released at screen on even though the task ended in between.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void supervisorPickedFromThePhoneBookKeepsTheBracketsInTheName() {
        // Registers the test phone book under the contacts authority so the activity reads from
        // it.
        Robolectric.setupContentProvider(StartApp.PhoneBook.class, ContactsContract.AUTHORITY);
        StartApp.PhoneBook.people.put("张三(公司)", "13800000000");
        ListView list = Robolectric.buildActivity(ContacterActivity.class).setup().get().findViewById(R.id.country_lvcountry);
        // Clicks the first row.
        list.performItemClick(null, 0, 0);
        // The static phone book is cleared here, before the asserts, so no other test sees this
        // entry even if an assert fails.
        StartApp.PhoneBook.people.clear();
        assertEquals("张三(公司)", prefs().getStringValue("supervisor_name"));
        assertEquals("13800000000", prefs().getStringValue("supervisor_phone"));
    }

    /** A task of lockSeconds that began startedAgo ms ago, as the lock tab saves it; the app then starts and resumes it. */
    private View resumeTask(int lockSeconds, long startedAgo) {
        prefs().putValue("is_intask", true);
        prefs().putValue("istask_timerover", false);
        // start_time is in epoch milliseconds; locktime is in seconds.
        prefs().putValue("start_time", System.currentTimeMillis() - startedAgo);
        prefs().putValue("locktime", lockSeconds);
        startMain();
        // The overlay the service holds now, which may not be attached if the task has already
        // ended.
        return LockScreenService.mLockView;
    }

    private MainActivity startMain() {
        // KEY_FUNCTION_GUIDE is set to true before the activity is built.
        prefs().putValue(PreferenceConstant.KEY_FUNCTION_GUIDE, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity starts LockScreenService, and it is run here.
        runStartedService();
        return main;
    }

    /** Runs LockScreenService from the intent the app started it with, as the host would, and reports it running. */
    private void runStartedService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Skips intents for other services. The assert fails if LockScreenService was never
        // started.
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("LockScreenService not started", intent);
        } while (!LockScreenService.class.getName().equals(intent.getComponent().getClassName()));
        // The controller is created once; a later start only delivers a new command to the same
        // service.
        if (service == null) {
            service = Robolectric.buildService(LockScreenService.class, intent).create();
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, LockScreenService.class);
            // Listed as running, so code that asks the ActivityManager for running services finds
            // it.
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        }
        // Each start delivers the intent with flags 0 and startId 1, then drains the looper.
        service.withIntent(intent).startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private static void clickDialogButton(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must still be showing, so clicks do not land on a dismissed one.
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(R.id.custom_dialog_content)).getText().toString();
    }

    private static Intent nextStartedActivity(Class<?> c) {
        Intent intent;
        // Skips activities of other classes; the assert fails if the wanted one was never started.
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(c.getSimpleName() + " not started", intent);
        } while (!c.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static void dragToUnlock(View overlay) {
        // Child 0 of the overlay is the unlock view.
        LockScreenUnlockView unlock = (LockScreenUnlockView) ((ViewGroup) overlay).getChildAt(0);
        View lock = unlock.getChildAt(1);
        // Child 1 is the lock and child 7 is the unlock target.
        View target = unlock.getChildAt(7);
        float x = (lock.getLeft() + lock.getRight()) / 2f;
        float y = (lock.getTop() + lock.getBottom()) / 2f;
        float tx = (target.getLeft() + target.getRight()) / 2f;
        float ty = (target.getTop() + target.getBottom()) / 2f;
        touch(unlock, MotionEvent.ACTION_DOWN, x, y);
        // The move passes through the midpoint instead of jumping straight onto the target.
        touch(unlock, MotionEvent.ACTION_MOVE, (x + tx) / 2, (y + ty) / 2);
        touch(unlock, MotionEvent.ACTION_MOVE, tx, ty);
        touch(unlock, MotionEvent.ACTION_UP, tx, ty);
    }

    /** Waits for the pictures decoding in the background (one after another, as AsyncTask runs them) and shows them. */
    private static void decoded() {
        AtomicBoolean done = new AtomicBoolean();
        // SERIAL_EXECUTOR runs tasks in order, so this marker runs only after every decode queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        TestSupport.waitFor(done::get);
        // Delivers the decoded results posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** A touch on the dial's ring at the angle, in degrees clockwise from 12 o'clock. */
    private static void ring(View dial, int action, double angle) {
        // The width is used for the centre on both axes, so the dial is taken to be square; the
        // ring's radius is a third of the width.
        float c = dial.getWidth() / 2f, r = dial.getWidth() / 3f;
        // Example: 90 degrees gives (c + r, c), the 3 o'clock point.
        touch(dial, action, c + r * (float) Math.sin(Math.toRadians(angle)), c - r * (float) Math.cos(Math.toRadians(angle)));
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time equals event time, with meta state 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is recycled once dispatch returns.
        e.recycle();
    }

    /**
     * The same singleton the app uses; LockRulesTest reaches it through here too.
     */
    static ShareProUtil prefs() {
        return ShareProUtil.getInstance(RuntimeEnvironment.getApplication());
    }
}
