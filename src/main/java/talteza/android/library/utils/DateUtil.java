/*
 * Formats and parses times with SimpleDateFormat in the default locale and time zone, and reports
 * the current UTC offset as a GMT string.
 */
package talteza.android.library.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期时间格式化
 */
public final class DateUtil {

	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateUtil() {
	}

	/** 毫秒时间转为指定格式的字符串，如"HH:mm"、"yyyy-MM-dd HH:mm" */
	public static String transDate(long millis, String pattern) {
		// A new formatter is built on every call, so no SimpleDateFormat instance is shared
		// between threads.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
	}

	/** 按指定格式解析时间字符串，解析失败返回0 */
	public static long getTimeMillis(String date, String pattern) {
		try {
			// Any failure, including a null date or an invalid pattern, is logged and becomes 0,
			// which cannot be told apart from the epoch.
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date).getTime();
		} catch (Exception e) {
			LogUtil.d("时间解析失败：" + date + " (" + pattern + ")", e);
			return 0;
		}
	}

	public static String currentDateTime() {
		return currentDateTime(DEFAULT_PATTERN);
	}

	public static String currentDateTime(String pattern) {
		return transDate(System.currentTimeMillis(), pattern);
	}

	/** 当前时区，如"GMT+08:00" */
	public static String getTimeZoneWithGMT() {
		// The offset at the current instant includes daylight saving; dividing by 60000 turns
		// milliseconds into minutes.
		int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		char sign = offsetMinutes < 0 ? '-' : '+';
		offsetMinutes = Math.abs(offsetMinutes);
		// Example: an offset of -210 minutes gives sign '-', 3 hours and 30 minutes, so
		// "GMT-03:30". Locale.US keeps the digits ASCII.
		return String.format(Locale.US, "GMT%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
	}
}
