/*
 * Reads device and app identity and hides the soft keyboard; getDeviceId falls back to a stored
 * random id, and getVersionName also feeds the crash log in CrashHandler.
 */
package com.sollanor.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.sollanor.tools.SettingUtil;

import java.util.UUID;

/**
 * 设备与应用信息，以及软键盘。
 */
public class ConfigManager {

	/**
	 * The device's ANDROID_ID; without one, an id made up once and kept in SettingUtil's temp
	 * device id.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// ANDROID_ID can be null or empty, hence the fallback.
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		id = SettingUtil.getTempDeviceId();
		// A stored id is preferred to a new one, so once saved the same id keeps being returned.
		if (TextUtils.isEmpty(id)) {
			// A random UUID with its four dashes removed: 32 hex characters.
			id = UUID.randomUUID().toString().replace("-", "");
			SettingUtil.saveTempDeviceId(id);
		}
		return id;
	}

	/**
	 * versionName from the manifest; "" if the package cannot be read.
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void hideTheKeyboard(Activity activity, EditText editText) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// The EditText's window token names the window whose keyboard is closed; flags 0 sets
			// no extra conditions.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
