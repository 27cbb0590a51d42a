/*
 * Captures the current local time once, at construction, so getHour (0 to 23) and getMinute return
 * that snapshot rather than a live clock.
 */
package net.fennefen.mykeyguard.utils;

import android.text.format.Time;

public class TimeUtil {
	private final String TAG = TimeUtil.class.getName();

	/**
	 * android 系统时间
	 */
	private Time time;
	private int hour, minute;

	public TimeUtil() {
		time = new Time();
		time.setToNow();
	}

	// 当前小时 0--- 23
	public int getHour() {
		return time.hour;
	}
	// 当前分钟
	public int getMinute() {
		return time.minute;
	}

}
