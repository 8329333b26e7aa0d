/*
 * Gives the push channel id and the push user id by reading each from the settings store through
 * SettingUtil under its own fixed key; nothing in this class writes them.
 */
package com.sollanor.tools;

import android.content.Context;

/**
 * 推送绑定信息。The push service itself is not part of this build: whatever registers with it
 * saves the ids under the keys below, and until then both read as "".
 */
public class PushUtils {

	private static final String KEY_PUSH_CHANNEL_ID = "push_channel_id";
	private static final String KEY_PUSH_USER_ID = "push_user_id";

	public static String getPushChannelId(Context context) {
		return SettingUtil.getValueForKey(KEY_PUSH_CHANNEL_ID);
	}

	public static String getPushUserId(Context context) {
		return SettingUtil.getValueForKey(KEY_PUSH_USER_ID);
	}
}
