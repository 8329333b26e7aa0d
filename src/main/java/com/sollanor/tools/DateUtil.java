/*
 * Formats and parses dates with SimpleDateFormat in the China locale, creating a new formatter on
 * each call.
 */
package com.sollanor.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期的格式化与解析。
 */
public class DateUtil {

	/**
	 * 下拉刷新的"上次更新"时间，例如 "03-18 14:05"。
	 */
	public static String getMonthDayTime(long time) {
		// time is in milliseconds since the epoch and is shown in the device's default time zone.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Parses the start of text with the given pattern, so "2015-06-07 00:00:00" read as
	 * "yyyy-MM-dd" gives 2015-06-07. Returns null when text is null or does not match.
	 */
	public static Date stringtoDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			// A malformed pattern throws IllegalArgumentException, which is not caught here; only
			// ParseException becomes null.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
