package com.iflytek.uvoice.create;

/**
 * Cleans text for the synthesiser: drops emoji and other characters outside the basic plane, and
 * control characters other than line breaks.
 */
public final class EditTextFilter {

	private EditTextFilter() {
	}

	public static String filter(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// Both halves of a surrogate pair are dropped, so characters outside the basic plane
			// vanish whole. Tabs and carriage returns go too.
			if (!Character.isSurrogate(c) && (c == '\n' || !Character.isISOControl(c))) {
				out.append(c);
			}
		}
		return out.toString();
	}
}
