/*
 * Offers null-safe string checks, int parsing that falls back to 0, and the first letter of a
 * text. For a Chinese character, the first letter comes from the character's GBK code and a
 * position table.
 */
package talteza.android.library.utils;

import java.util.Locale;

/**
 * 字符串工具
 */
public final class StringUtil {

	/** GB2312一级汉字各拼音首字母的起始区位码，最后一项为结束位置 */
	private static final int[] SEC_POS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
			3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
	/**
	 * There are 23 letters and 24 boundaries, so SEC_POS[i + 1] always exists for each letter
	 * index i.
	 */
	private static final char[] LETTERS = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z'};

	private StringUtil() {
	}

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static String getNotNullStr(String s) {
		return s == null ? "" : s;
	}

	/** 解析失败返回0 */
	public static int parseToInt(String s) {
		try {
			// Null input fails on trim and non-integer text fails to parse; both return 0. For
			// example " 42 " gives 42 and "4.2" gives 0.
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 取文字首字母（A-Z，汉字取拼音首字母），无法得到时返回defaultLetter
	 */
	public static String getFirstLetter(String text, String defaultLetter) {
		if (isEmpty(text)) return defaultLetter;
		char c = text.charAt(0);
		if (c < 128) {
			// ASCII digits and symbols return defaultLetter, and ASCII letters are upper-cased.
			return Character.isLetter(c) ? String.valueOf(c).toUpperCase(Locale.US) : defaultLetter;
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GBK");
			if (bytes.length == 2) {
				// Each GBK byte has 160 subtracted and they are combined as row*100 + column. The
				// loop then finds the range that holds the code: for example 1700 lies in [1637,
				// 1833), so i = 1 and 'B' is returned. Codes below 1601 or from 5590 on return
				// defaultLetter.
				int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
				for (int i = 0; i < LETTERS.length; i++) {
					if (code >= SEC_POS[i] && code < SEC_POS[i + 1]) {
						return String.valueOf(LETTERS[i]);
					}
				}
			}
		} catch (Exception e) {
			LogUtil.d("取首字母失败：" + text, e);
		}
		return defaultLetter;
	}
}
