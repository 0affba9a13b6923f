package com.iflytek.base.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateUtils {

	/**
	 * The longer format is tried first: parse() reads only a prefix of the text, so "yyyy-MM-dd"
	 * would accept the timed form and drop its time.
	 */
	private static final String[] FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

	private DateUtils() {
	}

	public static Date now() {
		return new Date();
	}

	/** Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd" (local time); null when neither fits. */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		for (String f : FORMATS) {
			try {
				// A new formatter on each call, because SimpleDateFormat is not thread-safe.
				return new SimpleDateFormat(f, Locale.US).parse(text.trim());
			} catch (ParseException e) {
				// try the next format
			}
		}
		return null;
	}

	/**
	 * Calendar days from one date to another (negative when "to" is earlier), e.g. from today
	 * 10:00 to a week later 00:00 gives 7. Integer.MAX_VALUE when either date is unknown.
	 */
	public static int daysBetween(Date from, Date to) {
		if (from == null || to == null) {
			return Integer.MAX_VALUE;
		}
		long dayMs = 24L * 60 * 60 * 1000;
		// Rounded because days around a daylight-saving change last 23 or 25 hours.
		return (int) Math.round((startOfDay(to) - startOfDay(from)) / (double) dayMs);
	}

	private static long startOfDay(Date d) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
