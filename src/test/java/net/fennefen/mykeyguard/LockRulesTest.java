/*
 * Checks how lock time and saved time reach the server and the local cache. A lock spanning
 * midnight is split into two days, uploads made without a network are kept in LockTimeSqlite and
 * resent on a connectivity broadcast, and an answer with no server session is reported to feedback
 * instead of being cached. It also fixes the countdown text, the calendar-day helpers and writes
 * to the SD card. Each test starts from fresh preferences and logs in its own user so server
 * totals do not mix. Network loss is made by swapping the JVM-wide ProxySelector, always restored
 * in finally.
 */
package net.fennefen.mykeyguard;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;

import net.fennefen.mykeyguard.constants.NetWorkConstant;
import net.fennefen.mykeyguard.service.LockScreenService;
import net.fennefen.mykeyguard.utils.DateUtil;
import net.fennefen.mykeyguard.utils.LockTimeSqlite;
import net.fennefen.mykeyguard.utils.SDCardUtil;
import net.fennefen.mykeyguard.utils.UploadLockTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {

    /**
     * Preferences are reset before every test so login state and task flags do not carry over.
     */
    @Before
    public void freshPrefs() {
        TestSupport.freshPreferences();
    }

    @Test
    public void lockAcrossMidnightGoesUpAsTwoDaysAndIsKeptWhileOfflineThenResent() throws Exception {
        TestSupport.login("13900000011");
        Application app = RuntimeEnvironment.getApplication();
        // Local midnight of today in epoch milliseconds; both split tests count back from it.
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // yesterday counts in this month's total unless today is the first
        boolean yesterdayThisMonth = LocalDate.now().getDayOfMonth() > 1;

        // 15 minutes from 23:50 yesterday: yesterday's part up to the app's day start, 00:00:01, and today's 299 s.
        long start = midnight - 600000;
        // start is 600000 ms before midnight, so 601 s fall before the 00:00:01 day start and 299
        // s after it.
        UploadLockTime.uploadlockTime(app, start, 900, NetWorkConstant.SUBMIT_LOCK_TIME_POST);
        UploadLockTime.uploadlockTime(app, start, 840, NetWorkConstant.SUBMIT_TASK_TIME_POST);   // sent with it at a task's end
        // Saved hours come from the 840 s task upload: 840 / 3600 = 0.233, expected as 0.23.
        // waitFor polls because the uploads finish asynchronously.
        TestSupport.waitFor(() -> TestSupport.locked("day") == 299000 && TestSupport.savedHours() == 0.23);
        // The month holds both days, 601 + 299 = 900 s, unless yesterday belonged to the previous
        // month.
        assertEquals(yesterdayThisMonth ? 900000 : 299000, TestSupport.locked("month"));

        // Another user, with no network: both uploads made at a task's end are kept, and sent on reconnect, split the same way.
        TestSupport.login("13900000012");
        // 1200000 ms before midnight: 1201 s before the day start and 299 s after it.
        long start2 = midnight - 1200000;
        // Two minutes ago, so a 120 s lock from here lies within today.
        long today = System.currentTimeMillis() - 120000;
        ProxySelector normal = ProxySelector.getDefault();
        // From here on every connection is refused, so each upload fails and is cached as a row.
        ProxySelector.setDefault(unreachable());
        try {
            UploadLockTime.uploadlockTime(app, start2, 1500, NetWorkConstant.SUBMIT_LOCK_TIME_POST);
            UploadLockTime.uploadlockTime(app, start2, 1500, NetWorkConstant.SUBMIT_TASK_TIME_POST);
            // One row per failed upload, so the count shows that nothing was sent.
            TestSupport.waitFor(() -> new LockTimeSqlite(app).getAllLockTime().size() == 2);
            // and a task of today, 120 s locked and 60 s saved
            UploadLockTime.uploadlockTime(app, today, 120, NetWorkConstant.SUBMIT_LOCK_TIME_POST);
            UploadLockTime.uploadlockTime(app, today, 60, NetWorkConstant.SUBMIT_TASK_TIME_POST);
            TestSupport.waitFor(() -> new LockTimeSqlite(app).getAllLockTime().size() == 4);
            // connected, but the server can't be reached: the rows stay
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The sleep gives the resend attempt time to fail before the looper is drained and the
            // rows are counted.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertEquals(4, new LockTimeSqlite(app).getAllLockTime().size());
        } finally {
            ProxySelector.setDefault(normal);
        }
        // Nothing from this user reached the server while it was unreachable.
        assertEquals(0, TestSupport.locked("month"));
        // With the normal selector back, this broadcast resends the cached rows.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Draining the looper runs the connectivity receiver before the next upload is made.
        ShadowLooper.idleMainLooper();
        // a lock of 30 s goes up while the first cached one waits for its answer
        UploadLockTime.uploadlockTime(app, today + 60000, 30, NetWorkConstant.SUBMIT_LOCK_TIME_POST);
        // 25 minutes from 23:40 yesterday, 299 s of them today, with 120 s and 30 s; 1560 s saved, 0.43 h
        TestSupport.waitFor(() -> TestSupport.locked("day") == 449000 && TestSupport.savedHours() == 0.43);
        // Month with yesterday counted: 1500 + 120 + 30 = 1650 s. Saved time is 1500 + 60 = 1560
        // s, and 1560 / 3600 = 0.433 gives the 0.43 checked above.
        assertEquals(yesterdayThisMonth ? 1650000 : 449000, TestSupport.locked("month"));
        // Each row is deleted once its upload is answered, so the table ends empty.
        TestSupport.waitFor(() -> new LockTimeSqlite(app).getAllLockTime().isEmpty());
    }

    @Test
    public void cachedLockAcrossMidnightWhoseSecondDayFailsKeepsThatDayAlone() throws Exception {
        TestSupport.login("13900000013");
        Application app = RuntimeEnvironment.getApplication();
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        // The row is written directly, as if an earlier offline upload had kept it.
        LockTimeSqlite sqlite = new LockTimeSqlite(app);
        // 25 minutes from 23:40 yesterday, kept at 00:05: 1201 s of yesterday, then 299 s of today
        sqlite.insertLockTime(midnight - 1200000, 1500, "LockTime", midnight + 300000);
        // down refuses every connection; normal is the JVM's own selector, kept for restoring.
        ProxySelector normal = ProxySelector.getDefault(), down = unreachable();
        AtomicInteger connections = new AtomicInteger();
        ProxySelector.setDefault(new ProxySelector() {   // the first day goes up, then the network drops
            @Override
            public List<Proxy> select(URI uri) {
                // getAndIncrement counts each connection: only the first one goes through, the
                // rest fail.
                return (connections.getAndIncrement() == 0 ? normal : down).select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // Two connections means the first day went up and the second failed. The row is left
            // holding only today's 299 s, so yesterday's 1201 s are not sent twice.
            TestSupport.waitFor(() -> connections.get() == 2 && sqlite.getAllLockTime().get(0).getCount() == 299);
        } finally {
            ProxySelector.setDefault(normal);
        }
        // With the network back, the broadcast sends the remaining day.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestSupport.waitFor(() -> TestSupport.locked("day") == 299000);
        // Month: 1201 + 299 = 1500 s when yesterday is in this month, otherwise only today's 299
        // s.
        assertEquals(LocalDate.now().getDayOfMonth() > 1 ? 1500000 : 299000, TestSupport.locked("month"));
        TestSupport.waitFor(() -> sqlite.getAllLockTime().isEmpty());
    }

    @Test
    public void lockTimeWithoutServerSessionIsReportedNotKept() throws InterruptedException {
        TestSupport.server();
        Application app = RuntimeEnvironment.getApplication();
        // A one-minute lock that ended now.
        long start = System.currentTimeMillis() - 60000;
        // Logged out: nothing is sent.
        UploadLockTime.uploadlockTime(app, start, 60, NetWorkConstant.SUBMIT_LOCK_TIME_POST);
        // Logged in on the phone, but the server has no session for it: its -2 answer is reported to feedback.
        LockTest.prefs().putValue("islogin", true);
        // islogin is set only in local preferences, with no login on the server, so the upload is
        // answered without a session.
        UploadLockTime.uploadlockTime(app, start, 60, NetWorkConstant.SUBMIT_LOCK_TIME_POST);
        Conversation feedback = new FeedbackAgent(app).getDefaultConversation();
        TestSupport.waitFor(() -> !feedback.getReplyList().isEmpty());
        // The pause and drain let any second report arrive before the count is checked.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(1, feedback.getReplyList().size());
        // The report ends with the URL of the failed request.
        assertTrue(feedback.getReplyList().get(0).content.endsWith("url:" + NetWorkConstant.SUBMIT_LOCK_TIME_POST));
        // A session error is not cached for a later resend.
        assertTrue(new LockTimeSqlite(app).getAllLockTime().isEmpty());
    }

    @Test
    public void countdownTextAndCalendarDayRules() {
        assertEquals("45s", LockScreenService.getFormatTime(45));
        // 125 s is 2 min 5 s, with both parts padded to two digits.
        assertEquals("02m 05s", LockScreenService.getFormatTime(125));
        // 43325 = 12 * 3600 + 2 * 60 + 5.
        assertEquals("12h 02m 05s", LockScreenService.getFormatTime(43325));

        long lateNight = millis(LocalDateTime.of(2026, 3, 1, 23, 59, 59));
        long nextMorning = millis(LocalDateTime.of(2026, 3, 2, 0, 0, 0));
        long sameDayEarly = millis(LocalDateTime.of(2026, 3, 1, 0, 0, 0));
        // One second apart, but on two calendar days.
        assertTrue(DateUtil.isAnotherDay(lateNight, nextMorning));
        // Almost 24 hours apart on the same calendar day is not another day.
        assertFalse(DateUtil.isAnotherDay(sameDayEarly, lateNight));
        long zero = DateUtil.getTodayZeroTime(lateNight);
        // The day start may be up to a second after midnight, which fits the 00:00:01 day start
        // used in the split tests.
        assertTrue(zero >= sameDayEarly && zero <= sameDayEarly + 1000);

        long afternoon = millis(LocalDateTime.of(2026, 3, 1, 15, 4, 5));
        assertEquals("15时04分05秒", new DateUtil().dateTimeShow(new Date(afternoon)));
        // show followed by calculated gives back the exact millisecond value.
        assertEquals(afternoon, new DateUtil().calculated(new DateUtil().show(afternoon)));
    }

    @Test
    public void writeToTheCardThatFailsIsNotReportedAsDone() {
        // The storage is reported as mounted so the write is actually tried.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The folder does not exist, so the write has to report failure.
        assertFalse(SDCardUtil.write2SDCard(app, SDCardUtil.SDCARD_ROOT_PATH, "no_folder/a.log", new byte[]{1}));
        SDCardUtil.createSDCardDir(SDCardUtil.SDCARD_ROOT_PATH + SDCardUtil.LOG);
        // After the LOG folder is created, the same kind of write succeeds.
        assertTrue(SDCardUtil.write2SDCard(app, SDCardUtil.SDCARD_ROOT_PATH, SDCardUtil.LOG + "a.log", new byte[]{1}));
    }

    /**
     * Uses the default zone, the same one the midnight values above use.
     */
    private static long millis(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Network down: every connection goes through a proxy that nobody listens on. */
    static ProxySelector unreachable() throws IOException {
        int port;
        // Port 0 picks a free port. Closing the socket at once leaves nothing listening there, so
        // connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        return new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI is sent to the dead proxy.
                return Collections.singletonList(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        };
    }
}
