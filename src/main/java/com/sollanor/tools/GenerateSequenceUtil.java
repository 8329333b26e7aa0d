/*
 * Builds sequence numbers from the current time and a rolling counter.
 */
package com.sollanor.tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 生成不重复的序列号，用作录音等本地文件的文件名。
 */
public class GenerateSequenceUtil {

	/**
	 * Shared by all callers, and read only inside the class-synchronized method, so two threads
	 * never get the same counter value.
	 */
	private static int counter = 0;

	/**
	 * Time to the millisecond plus a three-digit counter, e.g. "20150607143005123007". Unique
	 * within the process for up to 1000 numbers per millisecond.
	 */
	public static synchronized String generateSequenceNo() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		// Wraps from 999 to 0, so the suffix runs 001 to 999, then 000, then 001 again.
		counter = (counter + 1) % 1000;
		return time + String.format(Locale.US, "%03d", counter);
	}
}
