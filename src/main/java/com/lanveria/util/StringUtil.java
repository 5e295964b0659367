package com.lanveria.util;

public class StringUtil {

	/**
	 * 非 ASCII 字符转成 \\uXXXX（小写十六进制），ASCII 字符不变。
	 */
	public static String nonAsciiToUnicode(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Works per UTF-16 char, so a character outside the BMP becomes two escapes, one per
			// surrogate; s must not be null.
			if (c > 127) {
				// %04x pads to four lowercase digits: 233 gives 00e9.
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
