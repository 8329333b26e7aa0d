/*
 * Opens the app's private SharedPreferences file under one fixed name.
 */
package com.sollanor.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollanor.IHYApplication;

/**
 * 应用的 SharedPreferences，SettingUtil 通过它读写设置。
 */
public class SettingProperties {

	/**
	 * Android returns the same preferences for the same name, so every reader and writer shares
	 * one store.
	 */
	private static final String PREFS_NAME = "ihy_settings";

	/**
	 * Needs IHYApplication.onCreate to have run, since the context comes from there.
	 */
	public static SharedPreferences getInstance() {
		return IHYApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
