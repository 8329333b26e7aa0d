/*
 * Provides one shared instance that reports whether the current call came less than 500 ms after
 * the previous call. It is typically used to drop repeated taps.
 */
package com.sollanor.tools;

import java.util.Calendar;

public class RepeatTimeUtils {
	private static RepeatTimeUtils reTimeUtils = null;

	private static final long OFFSET_REPEAT = 500;

	private long lastTimeInMillis = 0;

	private RepeatTimeUtils() {
	}

	public static synchronized RepeatTimeUtils getInstance() {
		if (reTimeUtils == null)
			reTimeUtils = new RepeatTimeUtils();
		return reTimeUtils;
	}

	public boolean isRepeatTooShort() {
		long curTime = Calendar.getInstance().getTimeInMillis();
		boolean isRepeatTooShort = false;
		if (curTime - lastTimeInMillis < OFFSET_REPEAT) {
			isRepeatTooShort = true;
		} else {
			isRepeatTooShort = false;
		}
		// Updated on every call, even a rejected one. With calls at 0, 400 and 800 ms, the second
		// and third both return true, because each is measured from the call just before it.
		lastTimeInMillis = curTime;
		return isRepeatTooShort;
	}
}
