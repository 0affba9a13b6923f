/*
 * Null-tolerant emptiness checks for text.
 */
package com.iflytek.base.utils;

public final class StringUtil {

	private StringUtil() {
	}

	/** True for null or "". */
	public static boolean isEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(CharSequence s) {
		return !isEmpty(s);
	}
}
