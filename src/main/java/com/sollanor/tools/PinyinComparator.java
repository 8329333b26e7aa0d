/*
 * Orders Contact objects by their pinyin string, compared lexicographically after lowercasing and
 * removing every character other than ASCII letters, digits and CJK ideographs in U+4E00–U+9FA5.
 */
package com.sollanor.tools;

import com.sollanor.ui.entity.Contact;

import java.util.Comparator;
import java.util.Locale;

public class PinyinComparator implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		Contact friendItem1 = (Contact) o1;
		Contact friendItem2 = (Contact) o2;
		String pinyin1 = friendItem1.getPingying();
		String pinyin2 = friendItem2.getPingying();
		pinyin1 = pinyin1.toLowerCase(Locale.US);
		pinyin2 = pinyin2.toLowerCase(Locale.US);
		// For example, "Li-Ming " becomes "liming", so punctuation and spaces do not affect the
		// order.
		pinyin1 = pinyin1.replaceAll("(?i)[^a-zA-Z0-9\u4E00-\u9FA5]", "");
		pinyin2 = pinyin2.replaceAll("(?i)[^a-zA-Z0-9\u4E00-\u9FA5]", "");
		return pinyin1.compareTo(pinyin2);
	}
}
