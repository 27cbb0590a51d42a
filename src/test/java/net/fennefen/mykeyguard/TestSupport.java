/*
 * Helpers that every test class uses. They start one backend server per JVM on first need, reset
 * the app's static preference and lock state, and pump the main looper until a condition holds.
 * They also log in through LoginActivity, reading the SMS code from the server. api sends requests
 * with the session that login stored, and locked and savedHours read two values through it.
 */
package net.fennefen.mykeyguard;

import android.app.Activity;
import android.widget.EditText;
import android.widget.PopupWindow;

import net.fennefen.mykeyguard.constants.NetWorkConstant;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.xutils.http.HttpManager;
import org.xutils.http.cookie.DbCookieStore;

import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import backend.Server;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the backend stand-in started in-process on the free port that the build reserved and named
 * in the mykeyguard.host property (the app reads it once, when NetWorkConstant loads), waiting for the app's background HTTP, and a login
 * through the app's own LoginActivity.
 */
public final class TestSupport {

    /**
     * Started once, by server(), and kept for the rest of the JVM.
     */
    private static Server server;

    static {
        // The tests run at about local noon, far from the midnight at which the app and the backend stand-in begin
        // a new day, week or month of lock time: the zone is set before the stand-in starts and takes it.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - (int) (System.currentTimeMillis() / 3600000L % 24))));
    }

    private TestSupport() {
    }

    public static synchronized Server server() {
        // synchronized keeps two threads from starting two servers.
        if (server == null) {
            try {
                String host = System.getProperty("mykeyguard.host");
                // The port is the text after the last colon of the host property, for example 8123
                // from a host ending in :8123.
                server = Server.start(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        }
        return server;
    }

    /**
     * ShareProUtil keeps the preferences of the first application it saw in a static field, which outlives
     * Robolectric's new application for each test: each test class drops it before and after each test. So with the
     * lock overlay a test before left on screen: its window went with that test.
     */
    public static void freshPreferences() {
        // Clears the lock service's static view and flag so a test starts unlocked.
        net.fennefen.mykeyguard.service.LockScreenService.mLockView = null;
        net.fennefen.mykeyguard.service.LockScreenService.isLocked = false;
        try {
            // Nulls ShareProUtil's static instance by reflection, so the next getInstance binds to
            // the current application; a missing field fails the test.
            java.lang.reflect.Field instance = net.fennefen.mykeyguard.utils.ShareProUtil.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's HTTP runs on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        // Ten-second deadline; the condition is checked first, so one that already holds returns
        // without pumping.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs what the HTTP threads posted back to the main thread, then sleeps briefly to
            // give those threads time.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The popup window shown last, once it shows and holds the view id. */
    public static PopupWindow popup(int id) {
        // A one-element array lets the lambda keep the window it found.
        PopupWindow[] w = new PopupWindow[1];
        waitFor(() -> (w[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && w[0].isShowing() && w[0].getContentView().findViewById(id) != null);
        return w[0];
    }

    /** The session cookies the app's login stored. */
    public static String cookies() {
        StringBuilder sb = new StringBuilder();
        // Cookies stored for the backend's host, joined with semicolons as in a Cookie header.
        for (HttpCookie cookie : DbCookieStore.INSTANCE.get(URI.create(NetWorkConstant.HOST))) {
            sb.append(sb.length() > 0 ? "; " : "").append(cookie);
        }
        return sb.toString();
    }

    /** Makes one of the app's calls to the backend with the given cookies, or else the app's session. */
    public static JSONObject api(String method, String path, String cookie) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(NetWorkConstant.HOST + path).openConnection();
            c.setRequestMethod(method);
            // A null cookie means the app's own session, so calls can be made as the logged-in
            // user or as someone else.
            c.setRequestProperty("Cookie", cookie != null ? cookie : cookies());
            // The response body is read whole and parsed as UTF-8 JSON; any failure, HTTP errors
            // included, fails the test.
            return new JSONObject(new String(HttpManager.readAll(c.getInputStream()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The user's lock time in ms for the period (day, week, month), as the rank screen asks for it. */
    public static long locked(String period) {
        return api("GET", "/api/rank/user/total/" + period, null).optJSONObject("data").optLong("count");
    }

    /** The user's saved hours, as the profile screen asks for them. */
    public static double savedHours() {
        return api("GET", "/api/market/info", null).optJSONObject("data").optDouble("levelPoints");
    }

    /** Logs in with the SMS code as a user would; returns the activity LoginActivity opens next. */
    public static String login(String phone) {
        // Starts the server first, because the code request goes to it.
        server();
        Activity login = Robolectric.buildActivity(net.fennefen.mykeyguard.activity.LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_et_phone)).setText(phone);
        login.findViewById(R.id.login_tv_getcode).performClick();
        // The server records the code it would send by SMS, so waiting for it also waits out the
        // code request.
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.login_et_code)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.login_btn_login).performClick();
        // Login runs over HTTP; the screen finishing marks it done, and the name of the screen it
        // opened is returned.
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity().getComponent().getClassName();
    }
}
