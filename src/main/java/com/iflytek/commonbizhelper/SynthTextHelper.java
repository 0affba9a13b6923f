package com.iflytek.commonbizhelper;

/**
 * Cleans a text for synthesis: drops what no voice speaks (control characters but line breaks,
 * emoji and other characters outside the basic plane) and folds runs of spaces; pause tags stay.
 */
public final class SynthTextHelper {

	private SynthTextHelper() {
	}

	/**
	 * Never returns null. A null text gives "".
	 */
	public static String filter(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(text.length());
		// CR is dropped and only LF kept, so CRLF becomes LF. Surrogate pairs are dropped whole,
		// never split.
		text.codePoints().filter(c -> c == '\n' || !Character.isISOControl(c))
				.filter(Character::isBmpCodePoint).forEach(sb::appendCodePoint);
		// trim also drops leading and trailing line breaks.
		return sb.toString().replaceAll("[ \\t\\u3000]+", " ").trim();
	}
}
