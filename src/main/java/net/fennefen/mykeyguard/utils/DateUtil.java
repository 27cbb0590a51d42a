/*
 * Date and time helpers built on SimpleDateFormat patterns whose year, month, day, hour, minute
 * and second fields are labelled with Chinese characters, using the default locale and time zone.
 * Static methods compare calendar days by formatting two timestamps with the date pattern and
 * comparing the strings. Instance methods measure against `date`, which is fixed at construction.
 * Several of them also overwrite the shared `nowDate` as scratch space. Parse failures are logged
 * and produce 0.
 */
package net.fennefen.mykeyguard.utils;

import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 处理日期的工具类
 */
public class DateUtil {

	/**
	 * Set once in the constructor; getDateMillis, dateTimeShow(), toTodayMillis(),
	 * toDateMillis(Date), toDate(String) and toDateTime(String) measure against it.
	 */
	private Date date = null;// 获取时间
	/**
	 * Scratch value overwritten by show, calculated, calculatedDate, getWeek(String), todayShow,
	 * nowTimeShow and toToday, so one instance should not be shared between threads.
	 */
	private Date nowDate = null;// 计算时间
	/**
	 * Indexed by DAY_OF_WEEK minus 1, so Sunday (1) maps to index 0.
	 */
	private String[] weekDays = new String[] { "星期日", "星期一", "星期二", "星期三",
			"星期四", "星期五", "星期六" };// getWeek方法的返回值
	private static final String TAG = "DateUtil";
	private static final String DATE = "yyyy年MM月dd日";
	private static final String TIME = "HH时mm分ss秒";
	private static final String DATE_AND_TIME = "yyyy年MM月dd日 HH时mm分ss秒";

	public DateUtil() {
		date = new Date();
		nowDate = new Date();
	}

	public static String getDate() {
		Date date = new Date();
		DateFormat fDate = new SimpleDateFormat(DATE);
		return fDate.format(date);
	}

	/**
	 * 判断是否是另外一天了
	 * 
	 * @param passTime
	 *            记录时间
	 * @return boolean
	 */
	public static boolean isAnotherDay(long passTime) {
		// Compares by local calendar day, not by elapsed time: 23:59 and 00:01 the next day give
		// true even though they are two minutes apart.
		long nowTime = System.currentTimeMillis();
		Date nowDay = new Date(nowTime);
		Date passDay = new Date(passTime);

		DateFormat fDate = new SimpleDateFormat(DATE);
		String nowDayStr = fDate.format(nowDay);
		String passDayStr = fDate.format(passDay);

		return !nowDayStr.equals(passDayStr);
	}

	/**
	 * 比较保存的时间是否是另外一天了
	 * 
	 * @param passTime
	 *            当前时间
	 * @param savedTime
	 *            保存的时间
	 * @return boolean
	 */
	public static boolean isAnotherDay(long passTime, long savedTime) {
		// Works the same way as the one-argument version, with savedTime in place of the current
		// time.
		Date savedDay = new Date(savedTime);
		Date passDay = new Date(passTime);

		DateFormat fDate = new SimpleDateFormat(DATE);
		String savedDayStr = fDate.format(savedDay);
		String passDayStr = fDate.format(passDay);
		return !savedDayStr.equals(passDayStr);
	}

	/**
	 * 获取今日0点
	 * 
	 * @return long 返回毫秒数
	 */
	public static long getTodayZeroTime() {
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		// The seconds field is set to 1, so the result is 00:00:01.000 local time rather than
		// exact midnight.
		calendar.set(Calendar.SECOND, 1);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}


    /**
     * 获取当天0点
     *
     * @param savedTime
     * @return long 返回毫秒数
     */
    public static long getTodayZeroTime(long savedTime) {
        // Same result as getTodayZeroTime(), but for the day that contains savedTime.
        Date date = new Date(savedTime);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

	/**
	 * 传入毫秒数返回相应的格式，如2015年1月13日 11时22分01秒
	 * 
	 * @param inMillis
	 *            毫秒数
	 * @return String
	 */
	public String show(long inMillis) {
		nowDate = new Date(inMillis);
		DateFormat fDateTime = new SimpleDateFormat(DATE_AND_TIME);
		return fDateTime.format(nowDate);
	}
	/**
	 * 传入 "yyyy年MM月dd日 HH时mm分ss秒"格式的string，返回毫秒数
	 * 
	 * @param inStr
	 * @return long 毫秒数
	 */
	public long calculated(String inStr) {
		DateFormat fDateTime = new SimpleDateFormat(DATE_AND_TIME);
		// Stays 0 when parsing fails.
		long returnLong = 0;
		try {
			nowDate = fDateTime.parse(inStr);
			returnLong = nowDate.getTime();
		} catch (ParseException e) {
			Log.i(TAG, "传入的String格式不对");
			e.printStackTrace();
		}
		return returnLong;
	}


	/**
	 * 传入 "yyyy年MM月dd日"格式的string，返回毫秒数
	 *
	 * @param inStr
	 * @return long 毫秒数
	 */
	public long calculatedDate(String inStr) {
		DateFormat fDate = new SimpleDateFormat(DATE);
		long returnLong = 0;
		try {
			nowDate = fDate.parse(inStr);
			returnLong = nowDate.getTime();
		} catch (ParseException e) {
			Log.i(TAG, "传入的String格式不对");
			e.printStackTrace();
		}
		return returnLong;
	}




	/**
	 * 获取传入日期是星期几：XXX
	 * 
	 * @param in
	 * @return String
	 */
	public String getWeek(Date in) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(in);
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w < 0)
			w = 0;
		return weekDays[w];
	}

	/**
	 * 返回日期是星期几
	 * 
	 * @param datestr
	 *            yyyy年MM月dd日格式的日期
	 * @return String 星期几
	 */
	public String getWeek(String datestr) {
		// An unparseable string makes calculatedDate return 0, so the weekday of the epoch in the
		// local zone is returned.
		nowDate = new Date(calculatedDate(datestr));
		return getWeek(nowDate);
	}

	/**
	 * 获取创建时的毫秒数
	 * 
	 * @return 创建时的毫秒数
	 */
	public long getDateMillis() {
		return date.getTime();
	}

	/**
	 * 传入日期返回相应的日期，如2015年7月23日
	 * 
	 * @param inDate
	 * @return String
	 */
	public String dateShow(Date inDate) {
		DateFormat fDate = new SimpleDateFormat(DATE);
		return fDate.format(inDate);
	}

	/**
	 * 获取创建时的时间，如22时06分34秒
	 * 
	 * @return
	 */
	public String dateTimeShow() {
		DateFormat fDateTime = new SimpleDateFormat(TIME);
		return fDateTime.format(date);
	}

	/**
	 * 传入日期获取当时的时间，如22时06分34秒
	 * 
	 * @param inDate
	 * @return
	 */
	public String dateTimeShow(Date inDate) {
		DateFormat fDateTime = new SimpleDateFormat(TIME);
		return fDateTime.format(inDate);
	}

	/**
	 * 获取此刻的毫秒数
	 * 
	 * @return
	 */
	public long getTodayMillis() {
		return System.currentTimeMillis();
	}


	/**
	 * 获取今天的日期，如2015年7月23日
	 * 
	 * @return
	 */
	public String todayShow() {
		// Overwrites the shared nowDate.
		nowDate.setTime(System.currentTimeMillis());
		DateFormat fDate = new SimpleDateFormat(DATE);
		return fDate.format(nowDate);
	}

	/**
	 * 获取此刻的时间，如22时06分34秒
	 * 
	 * @return
	 */
	public String nowTimeShow() {
		nowDate.setTime(System.currentTimeMillis());
		DateFormat fDateTime = new SimpleDateFormat(TIME);
		return fDateTime.format(nowDate);
	}

	/**
	 * 返回创建时距离现在的时间长度
	 * 
	 * @return long
	 */
	public long toTodayMillis() {
		// Positive: milliseconds elapsed since this instance was constructed.
		return System.currentTimeMillis() - date.getTime();
	}

	/**
	 * 传入时间，返回距离现在的时间长度
	 * 
	 * @param toDate
	 * @return long
	 */
	public long toTodayMillis(Date toDate) {
		return System.currentTimeMillis() - toDate.getTime();
	}

	/**
	 * 返回距离Date的时间长度
	 * 
	 * @param toDate
	 * @return long
	 */
	public long toDateMillis(Date toDate) {
		// Creation time minus toDate; negative when toDate is later than creation.
		return date.getTime() - toDate.getTime();
	}

	/**
	 * 返回两个时间之间的时间长度
	 * 
	 * @param toDate
	 * @param fromDate
	 * @return long
	 */
	public long toDateMillis(Date toDate, Date fromDate) {
		return toDate.getTime() - fromDate.getTime();
	}

	/**
	 * 这个方法获得日期距离今天的天数
	 * 
	 * @param date
	 *            yyyy年MM月dd日格式的日期
	 * @return 天数
	 */
	public int toToday(String date) {
		DateFormat fDate = new SimpleDateFormat(DATE);
		int dayNum = 0;
		try {
			Date date1 = fDate.parse(date);
			nowDate.setTime(System.currentTimeMillis());
			// The parsed date is local midnight, and the difference is truncated to whole days.
			// Example: parsing yesterday at 10:00 now gives 34 hours, which is 1. A future date
			// gives a negative count, truncated toward zero.
			dayNum = (int) ((nowDate.getTime() - date1.getTime()) / 1000 / 60 / 60 / 24);
		} catch (ParseException e) {
			Log.i(TAG, "传入日期格式不对");
			e.printStackTrace();
		}
		return dayNum;
	}

	/**
	 * 这个方法获得日期距离创建时的天数
	 * 
	 * @param date
	 *            yyyy 年MM 月dd 日的日期
	 * @return 天数
	 */
	public int toDate(String date) {
		DateFormat fDate = new SimpleDateFormat(DATE);
		int dayNum = 0;
		try {
			Date date1 = fDate.parse(date);
			// Same as toToday, but measured from construction time instead of now.
			dayNum = (int) ((this.date.getTime() - date1.getTime()) / 1000 / 60 / 60 / 24);
		} catch (ParseException e) {
			Log.i(TAG, "传入日期格式不对");
			e.printStackTrace();
		}
		return dayNum;
	}

	/**
	 * 这个方法获得两个日期之间的天数
	 * 
	 * @param date1
	 *            yyyy 年MM 月dd 日格式的日期
	 * @param date2
	 *            yyyy 年MM 月dd 日格式的日期
	 * @return 天数
	 */
	public int toDate(String date1, String date2) {
		DateFormat fDate = new SimpleDateFormat(DATE);
		int dayNum = 0;
		try {
			Date date_one = fDate.parse(date1);
			Date date_two = fDate.parse(date2);
			// date1 minus date2; two dates three days apart, with date1 later, give 3.
			dayNum = (int) ((date_one.getTime() - date_two.getTime()) / 1000
					/ 60 / 60 / 24);
		} catch (ParseException e) {
			Log.i(TAG, "传入日期格式不对");
			e.printStackTrace();
		}
		return dayNum;
	}

	/**
	 * 这个方法获得时间距离现在的时间长度
	 * 
	 * @param time
	 *            xx时xx分xx秒 格式的字符串
	 * @return 返回毫秒数
	 */
	public long toTodayTime(String time) {
		DateFormat fDate = new SimpleDateFormat(TIME);
		long longTime = 0;
		try {
			// A time-only pattern parses onto the epoch day, so both values share that day and
			// only the time of day differs.
			Date date1 = fDate.parse(time);
			// The current time goes through nowTimeShow, so it has whole-second precision and
			// nowDate is overwritten. Example: "22时00分00秒" checked at 21:30:00 gives 1,800,000; a
			// time already past gives a negative value.
			Date date2 = fDate.parse(nowTimeShow());
			longTime = date1.getTime() - date2.getTime();
		} catch (ParseException e) {
			Log.i(TAG, "传入时间格式不对");
			e.printStackTrace();
		}
		return longTime;
	}

	/**
	 * 这个方法得到创建时的时间距离某一时间经历的毫秒数
	 * 
	 * @param time
	 *            xx时xx分xx秒 格式的字符串
	 * @return long
	 */
	public long toDateTime(String time) {
		DateFormat fDateTime = new SimpleDateFormat(TIME);
		long longTime = 0;
		try {
			Date date1 = fDateTime.parse(time);
			// The reference is the time of day at construction rather than now.
			Date date2 = fDateTime.parse(dateTimeShow());
			longTime = date1.getTime() - date2.getTime();
		} catch (ParseException e) {
			Log.i(TAG, "传入时间格式不对");
			e.printStackTrace();
		}
		return longTime;
	}

	/**
	 * 这个方法得到两段时间经历的毫秒数
	 * 
	 * @param startTime
	 *            xx时xx分xx秒 格式的字符串
	 * @param endTime
	 *            xx时xx分xx秒 格式的字符串
	 * @return long
	 */
	public long toDateTime(String startTime, String endTime) {
		DateFormat fDateTime = new SimpleDateFormat(TIME);
		long longTime = 0;
		try {
			Date date1 = fDateTime.parse(startTime);
			Date date2 = fDateTime.parse(endTime);
			// Start minus end: start 10 o'clock and end 9 o'clock give 3,600,000, so a start
			// earlier than the end gives a negative value.
			longTime = date1.getTime() - date2.getTime();
		} catch (ParseException e) {
			Log.i(TAG, "传入时间格式不对");
			e.printStackTrace();
		}
		return longTime;
	}

}
