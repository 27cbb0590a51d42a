/*
 * Runs the app inside Robolectric as an interactive phone. main sets the interactive property and
 * runs the single JUnit method through JUnitCore. That method installs the home, dialer and
 * gallery apps, brings home to the front and launches the app. It then reads commands from
 * standard input on a daemon thread. Each command acts on the top window that screen() picks,
 * settle() runs the looper and deviceWork() until things are quiet, and show() draws and prints
 * the screen. The stack, front, usage, services and waiting fields are shared state: toFront is
 * the one place front changes, and it resumes or stops the app's top activity to match.
 */
package net.fennefen.mykeyguard;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host, Robolectric (not a test: surefire's default includes skip it).
 * It does the device's part: starts the activity the manifest names as launcher, keeps the activity stack with its
 * lifecycle, results and launch modes, runs the services the app starts, delivers broadcasts, alarms and the minute
 * tick, and stands in for the phone around the app (home screen, dialer, gallery, phone book, other apps, SMS, calls,
 * the power key). It writes the screen to target/screen.png and prints its texts. Lines on standard input are the
 * user's actions (README.md lists them); end of input ends the run. The screen is a common phone's, 1080x1920 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    /**
     * Package names for the apps this phone provides. install puts HOME, DIALER and GALLERY on the
     * phone at start; IN_CALL is never installed and only comes to the front on a call line.
     * Bringing any of them to the front stops the app's top activity.
     */
    private static final String HOME = "com.android.launcher3";
    private static final String DIALER = "com.android.dialer";
    private static final String GALLERY = "com.android.gallery3d";
    private static final String IN_CALL = "com.android.incallui";
    /** The system's own screens, as the share chooser. */
    private static final String SYSTEM = "android";

    /**
     * The property is set before JUnitCore runs so that start() enters the input loop; run by an
     * ordinary test runner, start() returns after the first screen. Failure traces are printed,
     * and the exit code is 1 when any failure occurred.
     */
    public static void main(String[] args) {
        System.setProperty("mykeyguard.interactive", "true");
        org.junit.runner.Result r = JUnitCore.runClasses(StartApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** An activity of the app in the stack, with the intent and request code it was started for, if any. */
    private static class Entry {
        /**
         * Builds the activity and drives every lifecycle call; activity is what controller.get()
         * returns.
         */
        ActivityController<? extends Activity> controller;
        Activity activity;
        /**
         * Set only when the activity was started for a result (request code 0 or more);
         * removeFinished delivers the result to it, together with request.
         */
        Entry caller;
        Intent request;
        /** 2 resumed, 1 paused, 0 stopped. */
        int state;
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's task, bottom first, so the last element is the top activity.
     */
    private final List<Entry> stack = new ArrayList<>();
    /**
     * Every entry ever started, including finished and destroyed ones; it never shrinks, and rank
     * walks it to match windows to activities.
     */
    private final List<Entry> created = new ArrayList<>();
    /**
     * Running services keyed by full class name, in start order; kill also matches a name by its
     * last dotted part.
     */
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    /**
     * One UsageStats object per package, registered once with the usage stats shadow; toFront
     * later changes the timestamps of the same object.
     */
    private final Map<String, UsageStats> usage = new HashMap<>();
    /**
     * Package shown in front; null only until the first toFront.
     */
    private String front;
    /** The app's activity waiting for the answer of another app's screen (the gallery's picture). */
    private Entry waiting;
    /**
     * The intent the waiting activity was started with, handed back as the request when answer
     * delivers the result.
     */
    private Intent waitingRequest;
    /**
     * Package that was in front when the call rang, restored on hangup; null while there is no
     * call, and then hangup is ignored.
     */
    private String callFrom;
    private boolean screenOn = true;
    /**
     * Wall-clock minute number (ms / 60000) last seen by deviceWork, used to send one time tick
     * per change.
     */
    private long minute;
    /**
     * The last toast seen, so that each toast is printed only once.
     */
    private android.widget.Toast lastToast;
    /** The share chooser's title and what is shared. */
    private String chooser;

    @Test
    public void start() throws Exception {
        // Android's classes read the phone's clock, which reads the machine's time from the start.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // When the property is given, both the manufacturer and the brand report it.
        String brand = System.getProperty("mykeyguard.brand");
        if (brand != null) {
            ShadowBuild.setManufacturer(brand);
            ShadowBuild.setBrand(brand);
        }
        // Registered under the contacts authority so that the app's contact queries reach
        // PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        // The other apps are installed before anything starts, and home comes to the front first,
        // so launch() is a switch from home to the app and usage stats record it.
        install(HOME, "桌面", Intent.ACTION_MAIN, Intent.CATEGORY_HOME);
        install(DIALER, "拨号", Intent.ACTION_DIAL, null);
        install(GALLERY, "图库", Intent.ACTION_PICK, null);
        toFront(HOME);
        // Set here so the first time tick comes only at the next minute boundary, not on the first
        // round.
        minute = System.currentTimeMillis() / 60000;
        launch();
        // Runs the app's start-up until it is quiet, so the first screen shows the settled state.
        settle(0);
        show();
        if (!Boolean.getBoolean("mykeyguard.interactive")) return;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // A new String has an identity distinct from the literal, and the loop compares with !=,
        // so a typed line "end" reaches the dispatcher as an unknown command instead of ending the
        // run.
        String end = new String("end");
        // readLine blocks, so reading happens off the main thread. On end of input or a read error
        // the sentinel is queued. The thread is a daemon so it never keeps the JVM alive.
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = in.readLine()) != null; ) lines.put(line);
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(end);
        });
        reader.setDaemon(true);
        reader.start();
        // The phone runs on between the user's actions; what it does by itself is shown when it happens.
        for (String line; (line = lines.poll(100, TimeUnit.MILLISECONDS)) != end; ) {
            // No line arrived within 100 ms: the phone runs on, and the screen is printed only
            // when deviceWork reports that something happened.
            if (line == null) {
                catchUp();
                if (deviceWork()) {
                    settle(0);
                    show();
                }
                continue;
            }
            // At most three parts, so the third keeps the rest of the line with its spaces: "type
            // note hello world" gives w = [type, note, hello world].
            String[] w = line.trim().split("\\s+", 3);
            // Milliseconds the following settle must run at least; only a wait line sets it, for
            // example "wait 5" gives 5000.
            long wait = 0;
            if (line.trim().isEmpty()) {
                continue;
            } else if (w[0].equals("back")) {
                back();
            } else if (w[0].equals("swipe")) {
                ViewPager pager = pager(screen());
                // Moves to the next page without animation, on the first shown ViewPager.
                if (pager != null) pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            } else if (w[0].equals("tap") && w.length > 1) {
                // "tap KEY N": the N-th shown view of that key (the pictures of a grid share one id).
                boolean nth = w.length > 2 && w[2].matches("\\d+");
                // A third word that is not a number becomes part of the key: "tap Save now" looks
                // up "Save now" with n = 1, while "tap photo 3" takes the third "photo" view. n
                // below 1, or fewer matches than n, prints the unmatched rest of the line after
                // "tap ".
                String key = w.length > 2 && !nth ? w[1] + " " + w[2] : w[1];
                List<View> found = new ArrayList<>();
                find(screen(), key, found);
                int n = nth ? Integer.parseInt(w[2]) : 1;
                if (found.size() < n || n < 1) System.out.println("no view " + line.trim().substring(4)); else tap(found.get(n - 1));
            } else if (w[0].equals("type") && w.length > 1) {
                View v = find(screen(), w[1]);
                // The first shown match must be an EditText; with no text given, the field is only
                // cleared.
                if (v instanceof EditText) type((EditText) v, w.length > 2 ? w[2] : ""); else System.out.println("no text field " + w[1]);
            } else if (w[0].equals("drag") && w.length > 2) {
                drag(w[1], w[2].split("\\s+"));
            } else if (w[0].equals("wait") && w.length > 1) {
                wait = Long.parseLong(w[1]) * 1000;
            } else if (w[0].equals("pick") && w.length > 1) {
                // The path is everything after "pick ", spaces included. A path that does not
                // exist on the machine is tried under the phone's external storage directory.
                // Either way the waiting activity gets RESULT_OK with a file Uri.
                File picture = new File(line.trim().substring(5));
                if (!picture.exists()) picture = new File(Environment.getExternalStorageDirectory(), picture.getPath());
                answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture.getAbsoluteFile())));
            } else if (w[0].equals("contact") && w.length > 2) {
                // The name is a single word and the number is the rest of the line; a second
                // contact line with the same name replaces the number.
                PhoneBook.people.put(w[1], w[2]);
            } else if (w[0].equals("install") && w.length > 2) {
                install(w[1], w[2], Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
            } else if (w[0].equals("home")) {
                toFront(HOME);
            } else if (w[0].equals("launch")) {
                launch();
            } else if (w[0].equals("power")) {
                screenOn = !screenOn;
                // The PowerManager shadow and the broadcast change together, so both a code path
                // that polls and one that listens see the same screen state.
                shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(screenOn);
                app.sendBroadcast(new Intent(screenOn ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
            } else if (w[0].equals("call") && w.length > 1) {
                // The package in front is remembered before the in-call screen takes over, which
                // stops the app's top activity. Only then does the phone state ring with the given
                // number.
                callFrom = front;
                toFront(IN_CALL);
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, w[1]);
            } else if (w[0].equals("hangup") && callFrom != null) {
                shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_IDLE);
                toFront(callFrom);
                callFrom = null;
            } else if (w[0].equals("kill") && w.length > 1) {
                kill(w[1]);
            } else if (w[0].equals("broadcast") && w.length > 1) {
                app.sendBroadcast(new Intent(w[1]));
            } else {
                System.out.println("unknown: " + line);
            }
            // Every line, even an unknown one, is followed by settling and a new screen.
            settle(wait);
            show();
        }
    }

    /** The launcher icon: brings the app's task to the front, or starts the launcher activity when it has none. */
    private void launch() throws Exception {
        if (stack.isEmpty()) {
            // A request code of -1 means no activity waits for a result.
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        } else {
            toFront(app.getPackageName());
        }
    }

    /** Starts what an intent names: an activity of the app, or another app's screen, which comes to the front. */
    private void start(Intent intent, Entry caller, int requestCode) throws Exception {
        ComponentName c = intent.getComponent();
        // The chooser keeps the shared stream's path when there is one, otherwise the shared text;
        // show prints it when the system is in front.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // The system's chooser comes to the front with its title and what is shared; it offers no apps here.
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            Uri stream = shared.getParcelableExtra(Intent.EXTRA_STREAM);
            chooser = intent.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\n  " + (stream != null ? stream.getPath() : shared.getStringExtra(Intent.EXTRA_TEXT));
            toFront(SYSTEM);
            return;
        }
        // Implicit intents resolve through the package manager, which also knows the apps install
        // added. With no match only a line is printed: nothing starts and the caller gets no
        // result.
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null) {
                System.out.println("(no app handles " + intent + ")");
                return;
            }
            c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        // For another app's screen, the caller waits only when it asked for a result, and a later
        // request replaces an earlier one. Bringing that package to the front stops the app's top
        // activity.
        if (!c.getPackageName().equals(app.getPackageName())) {
            if (requestCode >= 0) {
                waiting = caller;
                waitingRequest = intent;
            }
            toFront(c.getPackageName());
            return;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(c, 0);
        // For single-task activities, the lowest unfinished instance is reused. Everything above
        // it is finished and removed without resuming anything, and callers still get their
        // results. The instance is paused before newIntent, as Android pauses an activity before
        // onNewIntent, and toFront then resumes it.
        if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).activity.getClass().getName().equals(c.getClassName()) && !stack.get(i).activity.isFinishing()) {
                    for (int j = stack.size() - 1; j > i; j--) stack.get(j).activity.finish();
                    removeFinished(false);
                    Entry e = stack.get(i);
                    pause(e);
                    e.controller.newIntent(intent);
                    toFront(app.getPackageName());
                    return;
                }
            }
        }
        // The usual Android order: the one below pauses, the new one is created and resumed, and
        // only then does the one below stop.
        Entry below = top();
        if (below != null) pause(below);
        Entry e = new Entry();
        e.controller = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), intent);
        e.caller = requestCode >= 0 ? caller : null;
        e.request = intent;
        // Added to stack and created before setup, so that windows opened during creation already
        // rank with this activity.
        stack.add(e);
        created.add(e);
        e.activity = e.controller.get();
        e.controller.setup();
        e.state = 2;
        if (below != null) stop(below);
        // Records the app as front; the new top is already resumed, so resume() makes no further
        // lifecycle call.
        toFront(app.getPackageName());
    }

    private Entry top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * State only goes down here: a resumed entry gets onPause, and a stopped one stays at 0 with
     * no call.
     */
    private void pause(Entry e) {
        if (e.state == 2) e.controller.pause();
        e.state = Math.min(e.state, 1);
    }

    /**
     * Going through pause first means a resumed entry passes through paused before stopped. An
     * already stopped entry gets no calls.
     */
    private void stop(Entry e) {
        pause(e);
        if (e.state == 1) e.controller.stop();
        e.state = 0;
    }

    private void resume(Entry e) {
        // A stopped entry needs restart (onRestart, onStart) before resume; a paused one only
        // needs resume.
        if (e.state == 0) e.controller.restart();
        if (e.state < 2) e.controller.resume();
        e.state = 2;
    }

    /** Drops the finished activities; when the top one finished, the one below gets its result and is resumed. */
    private void removeFinished(boolean resumeTop) {
        // Walks from the top down, so removing index i never shifts an entry not yet visited.
        // topGone is true when the current top finished, which also catches a run of finished
        // entries at the top. Each entry is paused, its result goes to its caller while the caller
        // is still on the stack and not yet resumed, and only then is it stopped and destroyed.
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.activity.isFinishing()) continue;
            topGone |= i == stack.size() - 1;
            stack.remove(i);
            pause(e);
            if (e.caller != null && stack.contains(e.caller)) {
                shadowOf(e.caller.activity).receiveResult(e.request, shadowOf(e.activity).getResultCode(), shadowOf(e.activity).getResultIntent());
            }
            stop(e);
            e.controller.destroy();
        }
        // The new top is resumed only while the app is in front; otherwise it stays stopped until
        // toFront.
        if (resumeTop && topGone && top() != null && app.getPackageName().equals(front)) resume(top());
        // An emptied task with the app in front shows the home screen.
        if (stack.isEmpty() && app.getPackageName().equals(front)) toFront(HOME);
    }

    /** The given app comes to the front, as usage stats report; the app's own top activity is resumed or stopped. */
    private void toFront(String pkg) {
        long now = System.currentTimeMillis();
        // The package being left gets its end time now.
        if (front != null && !front.equals(pkg) && usage.containsKey(front)) {
            usage.get(front).mEndTimeStamp = now;
        }
        UsageStats stats = usage.get(pkg);
        if (stats == null) {
            stats = new UsageStats();
            stats.mPackageName = pkg;
            usage.put(pkg, stats);
            ((ShadowUsageStatsManager) Shadow.extract(app.getSystemService(Context.USAGE_STATS_SERVICE)))
                    .addUsageStats(UsageStatsManager.INTERVAL_DAILY, stats);
        }
        // Begin and last-used times change only when the front really changes. While the package
        // is in front its end time stays far in the future.
        if (!pkg.equals(front)) {
            stats.mBeginTimeStamp = now;
            stats.mLastTimeUsed = now;
            stats.mEndTimeStamp = Long.MAX_VALUE / 2;
        }
        front = pkg;
        Entry top = top();
        if (top == null) return;
        if (pkg.equals(app.getPackageName())) {
            // Clears the shadow's moved-to-back flag on every activity. Without this, deviceWork
            // would still see the flag on the top activity and send the app home again right after
            // it came back.
            for (Entry e : stack) ReflectionHelpers.setField(shadowOf(e.activity), "isTaskMovedToBack", false);
            resume(top);
        } else {
            stop(top);
        }
    }

    /** Another app's screen that the app waits on answers it, and the app comes back to the front. */
    private void answer(int resultCode, Intent data) {
        // The waiting entry may have finished since it asked; then nothing is delivered.
        if (waiting == null || !stack.contains(waiting)) {
            System.out.println("(nothing waits for an answer)");
            return;
        }
        Entry e = waiting;
        // Cleared before delivery, so a second answer finds nothing waiting. The result arrives
        // while the activity is stopped, and toFront then restarts and resumes it, so
        // onActivityResult comes before onResume.
        waiting = null;
        shadowOf(e.activity).receiveResult(waitingRequest, resultCode, data);
        toFront(app.getPackageName());
    }

    /**
     * The back key, down then up, goes to the top window; with another app in front and none of the app's, that app
     * closes, and the chooser goes back to the app.
     */
    private void back() {
        View root = screen();
        // No window shows only when the app is not in front and no overlay is up. Back then leaves
        // the chooser for the app, cancels a pending pick with RESULT_CANCELED, or otherwise goes
        // home.
        if (root == null && !app.getPackageName().equals(front)) {
            if (SYSTEM.equals(front)) toFront(app.getPackageName());
            else if (waiting != null) answer(Activity.RESULT_CANCELED, null);
            else toFront(HOME);
            return;
        }
        if (root == null) return;
        // Down and up share one down time, so the root treats them as one press. A dialog or
        // overlay on top gets the key before the activity does; an activity that finishes is
        // removed later by removeFinished.
        long down = SystemClock.uptimeMillis();
        root.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        root.dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    /**
     * The system ends a running service without asking it, as on low memory: no onDestroy; it leaves the running list,
     * and the windows it holds go with it.
     */
    private void kill(String name) throws Exception {
        for (String s : services.keySet()) {
            // Matches a full class name or its last dotted part, so "kill GuardService" matches
            // "net.fennefen.mykeyguard.GuardService". Only the first match is handled.
            if (s.equals(name) || s.endsWith("." + name)) {
                // Removed without destroy, so deviceWork's next running list leaves it out and no
                // onDestroy runs.
                Service service = services.remove(s).get();
                // Only fields declared by the service's own class are searched, static and
                // instance alike. A field holding a view that is attached as a window has that
                // window removed immediately.
                for (Field f : service.getClass().getDeclaredFields()) {
                    f.setAccessible(true);
                    Object v = f.get(Modifier.isStatic(f.getModifiers()) ? null : service);
                    if (v instanceof View && WindowManagerGlobal.getInstance().getWindowViews().contains(v)) {
                        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate((View) v);
                    }
                }
                return;
            }
        }
        System.out.println("no running service " + name);
    }

    /** As a finger does: the nearest clickable view takes the tap; a row of a list or grid takes it as an item click. */
    private void tap(View v) {
        // Climbs from the view toward the root. The first clickable view performs the click. A
        // view whose parent is an AdapterView becomes an item click at its position: tapping a
        // non-clickable text inside a list row clicks that row's item. If the climb reaches the
        // top with neither, the tapped view itself gets performClick.
        for (View p = v; ; ) {
            if (p.isClickable()) {
                p.performClick();
                return;
            }
            ViewParent parent = p.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(p);
                list.performItemClick(p, position, list.getItemIdAtPosition(position));
                return;
            }
            if (!(parent instanceof View)) break;
            p = (View) parent;
        }
        v.performClick();
    }

    /** Clears the field, then types the text a character at a time at the cursor, as the keyboard does. */
    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText("");
        for (int i = 0; i < text.length(); ) {
            // Whole code points are inserted, so a surrogate pair goes in as one character.
            String c = new String(Character.toChars(text.codePointAt(i)));
            // Replacing the current selection, as a key press does, overwrites any selected range,
            // and text watchers see one change per character.
            field.getText().replace(field.getSelectionStart(), field.getSelectionEnd(), c);
            i += c.length();
        }
    }

    /** A finger put down on the view at (x1,y1), moved in small steps to (x2,y2) and lifted; view coordinates, px. */
    private void drag(String key, String[] xy) throws Exception {
        View v = find(screen(), key);
        if (v == null || xy.length < 4) {
            System.out.println("no view " + key);
            return;
        }
        int[] at = new int[2];
        // Offsets are relative to the view, but the events go to the root view, so the view's
        // position in the window is added.
        v.getLocationInWindow(at);
        System.out.println("(drag on " + key + ", " + v.getWidth() + "x" + v.getHeight() + " px)");
        float x1 = at[0] + Float.parseFloat(xy[0]), y1 = at[1] + Float.parseFloat(xy[1]);
        float x2 = at[0] + Float.parseFloat(xy[2]), y2 = at[1] + Float.parseFloat(xy[3]);
        // One move per 10 px, at least one: a drag from (0,0) to (300,400) covers 500 px and gives
        // 50 moves. Each move follows a 16 ms pause and a catchUp, so timed code in the app runs
        // between moves.
        int steps = Math.max(1, (int) (Math.hypot(x2 - x1, y2 - y1) / 10));
        long down = SystemClock.uptimeMillis();
        touch(v.getRootView(), down, MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= steps; i++) {
            Thread.sleep(16);
            catchUp();
            touch(v.getRootView(), down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
        }
        touch(v.getRootView(), down, MotionEvent.ACTION_UP, x2, y2);
    }

    private static void touch(View root, long down, int action, float x, float y) {
        // One pointer with no meta state. Every event of a gesture carries the same down time, so
        // views treat them as one gesture; each event is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Puts an app on the phone whose one activity answers the given action (and category). */
    private void install(String pkg, String label, String action, String category) throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = pkg;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = pkg;
        p.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(p);
        // The app's single activity is named after the package with ".Main" and carries the label.
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        ActivityInfo a = shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        a.nonLocalizedLabel = label;
        a.applicationInfo = p.applicationInfo;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(a);
        IntentFilter f = new IntentFilter(action);
        // Implicit activity starts resolve only to filters with the default category, so every
        // filter has it. PICK filters accept image types and DIAL filters the tel scheme, so a
        // picture pick reaches the gallery and a tel: dial reaches the dialer.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        if (category != null) f.addCategory(category);
        if (Intent.ACTION_PICK.equals(action)) f.addDataType("image/*");
        if (Intent.ACTION_DIAL.equals(action)) f.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, f);
    }

    /**
     * The top window that shows: the system overlays above all, then, while the app is in front, the windows of its
     * top activity (its dialogs and popups above the activity itself).
     */
    private View screen() {
        View best = null;
        double bestRank = -1;
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            double r = rank(w, 0);
            // Only windows that are shown and ranked 0 or higher count. With >=, a later window of
            // equal rank wins; with none, the result is null.
            if (w.isShown() && r >= 0 && r >= bestRank) {
                best = w;
                bestRank = r;
            }
        }
        return best;
    }

    /**
     * Ranks a window by stacking height. For the activity at stack index i, its decor ranks 2i and
     * windows on its token rank 2i + 1. A window on another window's token ranks half above that
     * parent, with a depth limit of 3 against cycles. Any other window ranks 2 × stack size, above
     * every activity. Example with two activities: the top decor is 2, its dialog 3, and a popup
     * on that dialog 3.5.
     */
    private double rank(View w, int depth) {
        if (!(w.getLayoutParams() instanceof WindowManager.LayoutParams) || depth > 3) return -1;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
        // The system's layers for an app's own overlays: phone below system alert below application overlay.
        if (lp.type == WindowManager.LayoutParams.TYPE_PHONE) return 1003;
        if (lp.type == WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) return 1010;
        if (lp.type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW) return 1012;
        // While another app is in front, only the system overlays ranked above count.
        if (!app.getPackageName().equals(front)) return -1;
        for (Entry e : created) {
            View decor = e.activity.getWindow().peekDecorView();
            if (decor == null) continue;
            // A finished activity's windows rank -1 and are never chosen.
            int i = e.activity.isFinishing() ? -1 : stack.indexOf(e);
            if (w == decor) return i < 0 ? -1 : 2 * i;
            Object token = decor.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? ((WindowManager.LayoutParams) decor.getLayoutParams()).token : null;
            if (lp.token != null && lp.token == token) return i < 0 ? -1 : 2 * i + 1;
        }
        for (View parent : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (parent != w && lp.token != null && lp.token == parent.getWindowToken()) {
                double r = rank(parent, depth + 1);
                return r < 0 ? r : r + 0.5;
            }
        }
        return 2 * stack.size();
    }

    /**
     * Runs the main looper and the background work, with the clock, for at least the given time, and does what the
     * app asked of the device (activities, services, SMS) and what the device does on its own (the minute tick,
     * alarms), until nothing is left.
     */
    private void settle(long atLeast) throws Exception {
        // Runs in 100 ms rounds until the given time has passed and either more than 10 quiet
        // rounds have come in a row or 100 rounds have gone by. The cap keeps a busy app from
        // holding the loop. settle(0) takes at least 1.1 s, and "wait 5" at least 5 s.
        long end = System.currentTimeMillis() + atLeast;
        for (int quiet = 0, round = 0; (quiet <= 10 && round < 100) || System.currentTimeMillis() < end; round++) {
            Thread.sleep(100);
            catchUp();
            quiet = deviceWork() ? 0 : quiet + 1;
        }
    }

    /** The phone's clock runs on with the machine's: the main looper runs up to the machine's time. */
    private static void catchUp() {
        // Advances the main looper by the gap between the machine's time and the phone's uptime,
        // running the messages due in between. A negative gap is clamped to 0, so time never goes
        // back.
        ShadowLooper.idleMainLooper(Math.max(0, System.currentTimeMillis() - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
    }

    /**
     * Returns true when anything happened, which keeps settle going. At most one service start and
     * one activity start are handled per call; the rest come in the following rounds.
     */
    private boolean deviceWork() throws Exception {
        boolean busy = false;
        long now = System.currentTimeMillis();
        // A single tick, even when more than one minute has passed since the last check.
        if (now / 60000 != minute) {
            minute = now / 60000;
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Iterates over a copy, because firing an alarm can change the scheduled list. RTC alarms
        // compare with wall time; the others compare with elapsed realtime.
        for (ShadowAlarmManager.ScheduledAlarm a : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean wall = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP;
            if (a.triggerAtTime <= (wall ? now : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(a);
                busy = true;
            }
        }
        ShadowSmsManager sms = Shadow.extract(SmsManager.getDefault());
        // Only the most recent message since the previous call is printed, then cleared so it
        // prints once.
        if (sms.getLastSentTextMessageParams() != null) {
            System.out.println("(sms to " + sms.getLastSentTextMessageParams().getDestinationAddress() + ") "
                    + sms.getLastSentTextMessageParams().getText());
            sms.clearLastSentTextMessageParams();
        }
        for (Intent s; (s = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> sc = services.remove(s.getComponent().getClassName());
            if (sc != null) sc.destroy();
            busy = true;
        }
        for (String name : new ArrayList<>(services.keySet())) {
            // Services that called stopSelf are destroyed and dropped.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                busy = true;
            }
        }
        Intent s = shadowOf(app).getNextStartedService();
        if (s != null) {
            String name = s.getComponent().getClassName();
            ServiceController<? extends Service> sc = services.get(name);
            // A service is created once per class; each start then delivers its intent to
            // onStartCommand with flags 0 and start id 1.
            if (sc == null) {
                sc = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create();
                services.put(name, sc);
            }
            sc.withIntent(s).startCommand(0, 1);
            busy = true;
        }
        // The running list is published again on every call, so a kill shows there on the next
        // round.
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
        Intent a = shadowOf(app).getNextStartedActivity();
        if (a != null) {
            ShadowActivity.IntentForResult r = shadowOf(app).getNextStartedActivityForResult();
            // The new activity's caller is the current top, and its request code comes from the
            // for-result record, or -1 when there is none.
            start(a, top(), r == null ? -1 : r.requestCode);
            busy = true;
        }
        if (!stack.isEmpty()) {
            int size = stack.size();
            removeFinished(true);
            busy |= size != stack.size();
        }
        Entry top = top();
        // When the app moved its task to the back while in front, the home screen takes over.
        if (top != null && shadowOf(top.activity).isTaskMovedToBack() && app.getPackageName().equals(front)) {
            toFront(HOME);
            busy = true;
        }
        return busy;
    }

    private void show() throws Exception {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Compared by object identity with the last seen toast, so each toast prints once.
        if (toast != null && toast != lastToast) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
        if (!screenOn) {
            System.out.println("== (screen off)");
            return;
        }
        Entry top = top();
        View root = screen();
        String where = app.getPackageName().equals(front) ? (top == null ? "(no activity)" : top.activity.getClass().getSimpleName())
                : "(" + (HOME.equals(front) ? "home screen" : front) + " in front)";
        // The header names the top activity, or the package in front, and adds a note when the top
        // window is not that activity's own decor.
        System.out.println("== " + where + (root == null || (top != null && root == top.activity.getWindow().getDecorView()) ? "" : " (window over it)"));
        if (root == null) {
            if (SYSTEM.equals(front)) System.out.println("  " + chooser);
            return;
        }
        // Width and height are at least 1, because Bitmap.createBitmap rejects zero sizes for a
        // window not yet laid out. The file is overwritten with every screen.
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(root);
    }

    private void print(View v) {
        // Hidden views, and views with no visible area, are skipped along with their children;
        // WebViews are kept even without a visible area.
        if (!v.isShown() || !(v.getGlobalVisibleRect(new Rect()) || v instanceof WebView)) return;
        // Texts print in depth-first child order, prefixed with their id name. Edit fields print
        // even when empty, marked as input.
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            String id = v.getId() > 0 ? entryName(v.getId()) + ": " : "";
            System.out.println("  " + id + ((TextView) v).getText() + (v instanceof EditText ? "  [input]" : ""));
        }
        if (v instanceof WebView) {
            // No web renderer here: the page's text, or its address.
            ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) v).getLastLoadDataWithBaseURL();
            String url = shadowOf((WebView) v).getLastLoadedUrl();
            if (data != null || url != null) {
                // Loaded data is preferred over the URL. Style blocks and tags are replaced by
                // spaces, and whitespace runs collapse to one space.
                System.out.println("  (web) " + (data != null ? data.data.replaceAll("(?s)<style.*?</style>|<[^>]*>", " ").replaceAll("\\s+", " ").trim() : url));
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    /** The first shown view whose id name, text or class name is the key. */
    private View find(View v, String key) {
        List<View> found = new ArrayList<>();
        find(v, key, found);
        return found.isEmpty() ? null : found.get(0);
    }

    private void find(View v, String key, List<View> found) {
        // A hidden view hides its whole subtree from the search.
        if (v == null || !v.isShown()) return;
        // Matches an id entry name, the exact text, or the simple class name. Views are added in
        // pre-order, which is the order "tap KEY N" counts in.
        if ((v.getId() > 0 && key.equals(entryName(v.getId())))
                || (v instanceof TextView && key.contentEquals(((TextView) v).getText()))
                || key.equals(v.getClass().getSimpleName())) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), key, found);
        }
    }

    private ViewPager pager(View v) {
        // Returns the first shown ViewPager, depth first.
        if (v instanceof ViewPager && v.isShown()) return (ViewPager) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = pager(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    private String entryName(int id) {
        // Ids without a resource entry make getResourceEntryName throw; they get an empty name
        // instead.
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The phone book that the `contact` line fills: name, sort key, contact id and number, by sort key. */
    public static class PhoneBook extends ContentProvider {
        /**
         * Static, so the contact line fills the same map the provider reads. A TreeMap keeps the
         * rows in name order.
         */
        static final Map<String, String> people = new TreeMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri, selection, arguments and sort order are ignored. In each row, the number
            // column gets the number, the contact id column gets a count starting at 1, and every
            // other column gets the name. With Ann=123 and Bob=456 and columns display name,
            // number, contact id, the rows are (Ann, 123, 1) and (Bob, 456, 2).
            MatrixCursor c = new MatrixCursor(projection);
            int id = 0;
            for (Map.Entry<String, String> p : people.entrySet()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String col = projection[i];
                    row[i] = col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? p.getValue() : col.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? Integer.valueOf(++id) : p.getKey();
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Nothing is ever written: insert returns null, and delete and update report no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
