package com.iflytek.uvoice.helper;

import com.iflytek.musicplayer.TextSegment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits a speaking text (pause tags as [p500]) into sentences to synthesise one at a time. A
 * sentence ends after its closing marks and the pause tags and spaces that follow them, or after
 * 100 characters. Each keeps its play text and its show text (tags as the edit box writes them,
 * [0.5秒]), so that the show texts add up to the edited text.
 */
public final class TextSegmentHelper {

	/**
	 * A pause tag is matched as one token, so its digits never count as text; any other character,
	 * newline included, is one token.
	 */
	private static final Pattern TOKEN = Pattern.compile("\\[p(\\d+)\\]|[\\s\\S]");
	private static final String ENDS = "。！？!?；;…\n";
	private static final int MAX_LENGTH = 100;

	private TextSegmentHelper() {
	}

	public static ArrayList<TextSegment> split(String text) {
		ArrayList<TextSegment> list = new ArrayList<>();
		if (text == null) {
			return list;
		}
		StringBuilder play = new StringBuilder();
		StringBuilder show = new StringBuilder();
		boolean ended = false;
		int length = 0;
		Matcher m = TOKEN.matcher(text);
		while (m.find()) {
			boolean tag = m.group(1) != null;
			char c = m.group().charAt(0);
			boolean end = !tag && ENDS.indexOf(c) >= 0;
			boolean silent = tag || (!end && Character.isWhitespace(c));
			// A new sentence starts only at a visible character that is not an end mark. "好。[p500]
			// 走" splits into "好。[p500] " and "走".
			if (!silent && !end && (ended || length >= MAX_LENGTH)) {
				add(list, play, show);
				length = 0;
			}
			// ended stays true across the tags and spaces that follow an end mark.
			ended = end || (ended && silent);
			play.append(m.group());
			// 500 shows as [0.5秒], 1000 as [1秒] and 1250 as [1.25秒].
			show.append(tag ? "[" + new BigDecimal(m.group(1)).movePointLeft(3).stripTrailingZeros().toPlainString()
					+ "\u79d2]" : m.group());
			// Tags do not count toward MAX_LENGTH; spaces and end marks do. A sentence can run
			// past 100 while end marks or spaces follow.
			if (!tag) {
				length++;
			}
		}
		add(list, play, show);
		return list;
	}

	private static void add(ArrayList<TextSegment> list, StringBuilder play, StringBuilder show) {
		// An empty builder adds nothing, so empty text gives an empty list, as null does.
		if (play.length() > 0) {
			list.add(new TextSegment(show.toString(), play.toString()));
			play.setLength(0);
			show.setLength(0);
		}
	}
}
