/*
 * One SharedPreferences file, opened once and reached through a synchronized lazy singleton, backs
 * every typed getter and putValue overload. Getters without a default return an empty string or
 * false for a missing key. Each put opens a new editor and commits it synchronously.
 */
package net.fennefen.mykeyguard.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类, 全应用共用一个文件
 */
public class ShareProUtil {

    private static final String PREF_NAME = "mykeyguard_config";

    private static ShareProUtil instance;

    private SharedPreferences sp;

    private ShareProUtil(Context context) {
        // The application context is used, so the singleton does not hold on to an activity that
        // called it first.
        sp = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the context passed on the first call is used; later contexts are ignored once the
     * instance exists.
     */
    public static synchronized ShareProUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ShareProUtil(context);
        }
        return instance;
    }

    public String getStringValue(String key) {
        // A missing key gives an empty string rather than null.
        return sp.getString(key, "");
    }

    public String getStringValue(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public boolean getBooleanValue(String key) {
        return sp.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public int getIntValue(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public long getLongValue(String key, long defValue) {
        return sp.getLong(key, defValue);
    }

    public void putValue(String key, String value) {
        // commit() writes before it returns, so a read made right after a put sees the new value.
        // Its boolean result is ignored.
        sp.edit().putString(key, value).commit();
    }

    public void putValue(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void putValue(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void putValue(String key, long value) {
        sp.edit().putLong(key, value).commit();
    }
}
