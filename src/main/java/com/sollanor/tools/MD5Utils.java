/*
 * Hashes text with MD5 and writes the 16-byte digest out as hex.
 */
package com.sollanor.tools;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，用于由图片地址得到本地文件名。
 */
public class MD5Utils {

	/**
	 * The MD5 of the UTF-8 bytes of text as 32 lower-case hex digits; "" if MD5 is unavailable.
	 */
	public static String md5(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// The high nibble comes first, so the byte 0x3a becomes "3a". Masking with 0xf
				// removes the sign extension of negative bytes, so 0xff gives "ff" and no minus
				// sign appears.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
