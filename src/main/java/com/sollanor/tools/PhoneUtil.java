/*
 * Checks mobile numbers and email addresses against precompiled regular expressions; null never
 * matches.
 */
package com.sollanor.tools;

import java.util.regex.Pattern;

/**
 * 手机号与邮箱格式检查。
 */
public class PhoneUtil {

	/** 11 位手机号，以 1 开头 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}

	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}
}
