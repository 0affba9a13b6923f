package com.iflytek.base.utils;

import java.util.Locale;

public final class TimeUtils {

	private TimeUtils() {
	}

	/** "mm:ss" of a length in milliseconds (whole seconds, rounded down). */
	public static String formatDuration(long ms) {
		// Negative lengths show as 00:00; minutes are not capped, so 3725000 ms gives "62:05".
		long s = Math.max(0, ms) / 1000;
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
