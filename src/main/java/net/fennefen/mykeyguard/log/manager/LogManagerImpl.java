/*
 * Writes log lines and crash reports as text files under the SD card log folder, and keeps a list
 * of registered activities. log always prints to logcat and, unless saveOption is 0, appends a
 * timestamped line to a per-day file. registerCrashHandler wraps the previous default
 * uncaught-exception handler, so each crash is saved to its own file before that handler runs. All
 * file output goes through write, which appends and returns false on failure.
 */
package net.fennefen.mykeyguard.log.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import net.fennefen.mykeyguard.utils.SDCardUtil;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日志写到 SD 卡的 log 文件夹, 崩溃信息也写在那里, 并记录存活的 Activity
 */
public class LogManagerImpl implements ILogManager {

    private static final String TAG = LogManagerImpl.class.getName();

    /**
     * Holds the handler that was default before registration; crashes are passed on to it so
     * normal termination still happens, and unregister puts it back.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Thread.UncaughtExceptionHandler crashHandler;
    /**
     * Guarded by this object's monitor through the synchronized register and unregister methods,
     * which refuse null and duplicates.
     */
    private final List<Activity> activities = new ArrayList<>();

    public LogManagerImpl(Context context) {
    }

    /**
     * saveOption 为 0 时只输出到 logcat, 其他值同时追加到当天的日志文件
     */
    @Override
    public boolean log(String tag, String msg, int saveOption) {
        Log.i(tag, msg);
        if (saveOption == 0) {
            return true;
        }
        // The file name holds only yyyyMMdd, so all lines from one day share a file, while each
        // line gets the full timestamp.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        return write("log_" + day + ".txt", time + " " + tag + ": " + msg + "\n", null);
    }

    @Override
    public boolean registerCrashHandler() {
        // A second call returns false without wrapping again, so the handler chain never points to
        // itself.
        if (crashHandler != null) {
            return false;
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        crashHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
                write("crash_" + time + ".txt", "thread: " + thread.getName() + "\n", ex);
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(thread, ex);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        return true;
    }

    @Override
    public boolean unregisterCrashHandler() {
        // Returns false when another handler has since replaced this one, so that later handler is
        // not thrown away.
        if (crashHandler == null || Thread.getDefaultUncaughtExceptionHandler() != crashHandler) {
            return false;
        }
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        crashHandler = null;
        defaultHandler = null;
        return true;
    }

    @Override
    public synchronized boolean registerActivity(Activity activity) {
        if (activity == null || activities.contains(activity)) {
            return false;
        }
        return activities.add(activity);
    }

    @Override
    public synchronized boolean unregisterActivity(Activity activity) {
        return activities.remove(activity);
    }

    private boolean write(String fileName, String text, Throwable ex) {
        PrintWriter writer = null;
        try {
            // The true flag makes FileWriter append; PrintWriter does not throw on write errors,
            // so success is read from checkError.
            writer = new PrintWriter(new FileWriter(SDCardUtil.createSDCardDir(SDCardUtil.SDCARD_ROOT_PATH + SDCardUtil.LOG).getPath()
                    + "/" + fileName, true));
            writer.print(text);
            if (ex != null) {
                ex.printStackTrace(writer);
            }
            return !writer.checkError();
        } catch (IOException e) {
            Log.e(TAG, "write log failed", e);
            return false;
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
