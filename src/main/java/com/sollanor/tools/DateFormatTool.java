/*
 * Turns a Date into a short Chinese label of how long ago it was, measured against the device
 * clock at the moment of the call.
 */
package com.sollanor.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把时间显示为距现在多久：刚刚、N分钟前、N小时前、N天前，一周以前的显示日期 yyyy-MM-dd。
 */
public class DateFormatTool {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	/**
	 * Times less than a minute ago, or in the future, read "刚刚".
	 */
	public static String dateTime2SimpleDate(Date date) {
		// Whole units are rounded down: 119 minutes gives "1小时前", and 6 days 23 hours gives "6天前".
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff < MINUTE) {
			return "刚刚";
		}
		if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		if (diff < 7 * DAY) {
			return diff / DAY + "天前";
		}
		// A new formatter is made on every call because a shared SimpleDateFormat is not safe
		// across threads.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
