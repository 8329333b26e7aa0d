/*
 * Two static helpers, d and e, pass a tag and a message to the debug or error log, so callers need
 * no instance.
 */
package com.sollanor.ui.manager;

import android.util.Log;

import com.sollanor.BuildConfig;

/**
 * Debug logging through android.util.Log. Nothing is written unless BuildConfig.DEBUG is set.
 */
public class LogManager {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
