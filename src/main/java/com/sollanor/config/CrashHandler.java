/*
 * Logs every uncaught exception with the thread name, package name and version name, then passes
 * it on to the handler that was installed before init; a lazily created singleton holds that
 * handler and the context.
 */
package com.sollanor.config;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录崩溃信息后交给原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Installs this handler for all threads. Calling it again keeps the first previous handler.
	 */
	public void init(Context context) {
		// The application context is kept where there is one, so a handler living for the whole
		// process does not hold an activity.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Skipping when already installed stops defaultHandler from pointing back to this handler,
		// which would loop on every crash.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName() + " ("
				+ context.getPackageName() + " " + ConfigManager.getVersionName(context) + ")", ex);
		if (defaultHandler != null) {
			// With no previous handler the exception is only logged.
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
