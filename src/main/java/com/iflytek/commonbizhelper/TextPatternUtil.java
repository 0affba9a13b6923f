package com.iflytek.commonbizhelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers for the pause tags: the editor writes a pause as "[N秒]" (N seconds), the
 * synthesiser reads "[pM]" (M milliseconds).
 */
public final class TextPatternUtil {

	/**
	 * The number may hold several dots, as in "1..5". parseDouble rejects those.
	 */
	private static final Pattern PAUSE = Pattern.compile("\\[(\\d+\\.*\\d*)\u79d2\\]");

	private TextPatternUtil() {
	}

	/** text without every match of regex; null stays null. */
	public static String removeMatches(String text, String regex) {
		return text == null ? null : text.replaceAll(regex, "");
	}

	/** Turns each "[N秒]" into "[pM]" with M = N * 1000, e.g. "[0.5秒]" into "[p500]". */
	public static String toSpeakingText(String text) {
		if (text == null) {
			return null;
		}
		Matcher m = PAUSE.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			long ms;
			try {
				// Rounded to whole ms, so "[0.0004秒]" gives "[p0]".
				ms = Math.round(Double.parseDouble(m.group(1)) * 1000);
			} catch (NumberFormatException e) {
				// A rejected tag is not replaced. It stays as written and is copied by the next
				// appendReplacement or appendTail.
				continue;
			}
			// ms is digits only, so no '$' or '\' reaches the replacement string.
			m.appendReplacement(out, "[p" + ms + "]");
		}
		m.appendTail(out);
		return out.toString();
	}
}
