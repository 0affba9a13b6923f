/*
 * Checks that a pause tag in the edit-box text lengthens the synthesised speech by exactly its
 * length, and that the cloud and local engines produce speech of the same length. The synth helper
 * fills a SynthInfo, runs AudioSynthHelper, waits on the main looper for a callback and measures
 * the resulting PCM file.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.base.utils.FileUtils;
import com.iflytek.base.utils.PcmUtils;
import com.iflytek.commonbizhelper.TextPatternUtil;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AudioSynthHelperTest {

	/** Synthesises the edit box's text; returns the speech's length in ms. */
	private static long synth(String shown, String engine, String rate) {
		SynthInfo info = new SynthInfo();
		info.speaking_text = TextPatternUtil.toSpeakingText(shown);
		info.speaker_no = "1";
		info.speaking_rate = rate;
		info.engineType = engine;
		// Holds the callback's results, since the anonymous listener cannot assign local
		// variables: slot 0 gets the mp3 path or an "error <code>" text, and slot 1 gets the PCM
		// path.
		final String[] files = new String[2];
		new AudioSynthHelper(RuntimeEnvironment.getApplication(), info, null, new AudioSynthHelper.SynthListener() {
			@Override
			public void onSynthComplete(String mp3, String pcm, String bgMp3, String bgPcm) {
				files[0] = mp3;
				files[1] = pcm;
			}

			@Override
			public void onSynthError(int code) {
				files[0] = "error " + code;
			}

			@Override
			public void onSynthProgress(int progress) {
			}
		}).start(false);
		// Either callback ends the wait by setting slot 0. On an error the assertion below fails,
		// and its message carries the error code.
		TestApplication.idleUntil(() -> files[0] != null);
		assertTrue(files[0], FileUtils.exists(files[0]));
		// The length is worked out from the PCM file's size in bytes, not from the mp3, so both
		// engines are measured the same way.
		return PcmUtils.getDuration(new File(files[1]).length());
	}

	@Test
	public void aOneSecondPauseTagMakesTheSpeechOneSecondLonger() {
		long plain = synth("你好，世界。", "cloud", "0");
		assertTrue(plain > 500);
		// Exact equality means the one-second tag must add 1000 ms of silence and change nothing
		// else in the timing.
		assertEquals(plain + 1000, synth("你好，[1秒]世界。", "cloud", "0"));
		// The local engine speaks the same text at its normal speed as long as the server does.
		assertEquals(plain, synth("你好，世界。", "local", "50"));
	}
}
