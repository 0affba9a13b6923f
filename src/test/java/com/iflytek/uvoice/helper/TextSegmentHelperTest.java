/*
 * Checks how TextSegmentHelper cuts speaking text into sentence segments, each carrying a play
 * form and a display form of its pause tags.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.commonbizhelper.TextPatternUtil;
import com.iflytek.musicplayer.TextSegment;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;

public class TextSegmentHelperTest {

	@Test
	public void textSplitsIntoSentencesKeepingItsPauseTags() {
		String shown = "你好[1秒]，世界。[0.5秒] 今天天气好！！再见[2秒]";
		List<TextSegment> segments = TextSegmentHelper.split(TextPatternUtil.toSpeakingText(shown));
		assertEquals(3, segments.size());
		// The display tags [1秒] and [0.5秒] become [p1000] and [p500] in the play text, and the
		// space after the tag stays in the first segment.
		assertEquals("你好[p1000]，世界。[p500] ", segments.get(0).playText);
		assertEquals("你好[1秒]，世界。[0.5秒] ", segments.get(0).showText);
		assertEquals("今天天气好！！", segments.get(1).playText);
		assertEquals("再见[p2000]", segments.get(2).playText);
		StringBuilder all = new StringBuilder();
		for (TextSegment s : segments) {
			all.append(s.showText);
		}
		// Joining all display texts must give back the input character for character, so splitting
		// loses nothing.
		assertEquals(shown, all.toString());
		// A sentence without end marks is cut after 100 characters.
		assertEquals(3, TextSegmentHelper.split(new String(new char[250]).replace('\0', '字')).size());
	}
}
