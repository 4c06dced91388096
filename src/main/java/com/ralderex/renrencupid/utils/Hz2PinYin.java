package com.ralderex.renrencupid.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 汉字转拼音（pinyin4j）。
 */
public class Hz2PinYin {

	/**
	 * 首字的拼音首字母：英文字母原样返回，汉字取拼音首字母，其余（含空串、null）返回 '#'。
	 */
	public static char getFirstLetter(String text) {
		if (text == null || text.length() == 0)
			return '#';
		char c = text.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))
			return c;
		String[] py = PinyinHelper.toHanyuPinyinStringArray(c);
		if (py != null && py.length > 0 && py[0].length() > 0)
			return py[0].charAt(0);
		return '#';
	}
}
