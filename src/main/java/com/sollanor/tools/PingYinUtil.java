/*
 * Converts Chinese text to a pinyin string one character at a time with pinyin4j, so contacts can
 * be sorted by their romanized names.
 */
package com.sollanor.tools;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音（pinyin4j），用于联系人排序。
 */
public class PingYinUtil {

	/**
	 * Each Chinese character becomes its first reading in lower case without tone, e.g. "张三"
	 * gives "zhangsan"; other characters are kept as they are. Null gives "".
	 */
	public static String getPingYin(String text) {
		if (text == null) {
			return "";
		}
		// Lower case, no tone marks, and ü written as v, so "女" gives "nv".
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			// Only the basic CJK block U+4E00–U+9FA5 is looked up. Letters, digits and rarer
			// characters are copied unchanged.
			if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
				try {
					// A character with several readings returns them all, but only index 0 is
					// used, whichever reading that is.
					readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					readings = null;
				}
			}
			// If the library gives null or an empty array, the original character is kept.
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
