package net.fennefen.mykeyguard;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start in its host, Robolectric (not a test: surefire's default includes skip it).
 * It does what the device would: starts the activity the manifest names as launcher, starts the activities and
 * runs the services the app starts, writes the screen to target/screen.png and prints its texts. Lines on standard
 * input are the user's taps and typing: "tap ID|TEXT", "type ID TEXT", "swipe", "back"; end of input ends the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        System.setProperty("mykeyguard.interactive", "true");
        org.junit.runner.Result r = JUnitCore.runClasses(StartApp.class);
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Activity> stack = new ArrayDeque<>();
    private final List<Activity> started = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private android.widget.Toast lastToast;

    @Test
    public void start() throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
        show();
        if (!Boolean.getBoolean("mykeyguard.interactive")) return;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null; ) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].equals("back")) {
                stack.peek().onBackPressed();
            } else if (w[0].equals("swipe")) {
                ViewPager pager = pager(screen());
                if (pager != null) pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else if (w[0].equals("tap") && w.length > 1) {
                View v = find(screen(), w[1]);
                if (v == null) System.out.println("no view " + w[1]); else v.performClick();
            } else if (w[0].equals("type") && w.length > 2) {
                View v = find(screen(), w[1]);
                if (v instanceof TextView) ((TextView) v).setText(w[2]); else System.out.println("no text view " + w[1]);
            }
            settle();
            show();
        }
    }

    private void start(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(c, intent).setup().get());
        started.add(stack.peek());
    }

    /** The top window that shows: a dialog, a popup or an overlay over the activity, else the activity. */
    private View screen() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            boolean gone = false;
            for (Activity a : started) gone |= a.isFinishing() && a.getWindow().getDecorView() == w;
            if (w.isShown() && !gone) return w;
        }
        return stack.isEmpty() ? null : stack.peek().getWindow().getDecorView();
    }

    /** Runs the main looper and the background work, then starts what the app asked for, until nothing is left. */
    private void settle() throws Exception {
        for (int round = 0; round < 50; round++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Intent s = shadowOf(app).getNextStartedService();
            Intent a = shadowOf(app).getNextStartedActivity();
            while (!stack.isEmpty() && stack.peek().isFinishing()) stack.pop();
            if (s == null && a == null) {
                if (round > 10) return;
                continue;
            }
            if (s != null) {
                String name = s.getComponent().getClassName();
                ServiceController<? extends Service> sc = services.get(name);
                if (sc == null) {
                    sc = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), s).create();
                    services.put(name, sc);
                }
                sc.withIntent(s).startCommand(0, round);
            }
            if (a != null && a.getComponent() != null) start(a);
        }
    }

    private void show() throws Exception {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
        lastToast = toast;
        Activity top = stack.peek();
        View root = screen();
        System.out.println("== " + (top == null ? "(no activity)" : top.getClass().getSimpleName())
                + (top != null && root == top.getWindow().getDecorView() ? "" : " (window over it)"));
        if (root == null) return;
        print(root);
        Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
            String id = v.getId() > 0 ? entryName(v.getId()) + ": " : "";
            System.out.println("  " + id + ((TextView) v).getText() + (v instanceof EditText ? "  [input]" : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private View find(View v, String key) {
        if (!v.isShown()) return null;
        if (v.getId() > 0 && key.equals(entryName(v.getId()))) return v;
        if (v instanceof TextView && key.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) return f;
            }
        }
        return null;
    }

    private ViewPager pager(View v) {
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
        try {
            return app.getResources().getResourceEntryName(id);
        } catch (RuntimeException e) {
            return "";
        }
    }
}
