/*
 * Checks that the advanced setup draws the speech as a single wave view and converts the music mp3
 * to PCM itself. The create screen's PCM is deleted, and reopening must rebuild it at the decoded
 * length. A further reopen must leave that file's modification time unchanged, so the existing PCM
 * is reused rather than written again.
 */
package com.iflytek.uvoice.create;

import android.widget.LinearLayout;

import com.iflytek.base.audio.AudioConverter;
import com.iflytek.base.common.StorageManager;
import com.iflytek.base.utils.Md5Utils;
import com.iflytek.controlview.NoTouchWaveformView;
import com.iflytek.domain.bean.SynthInfo;
import com.uvoice.chinesepeiyin.R;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AdvancedSetupLoadTest extends AdvancedSetupBaseTest {

	@Test
	public void showsBothWavesAndConvertsTheMusicOnce() throws Exception {
		open("欢迎光临。", null);
		String mp3 = ((SynthInfo) opened.getSerializableExtra("synthinfo")).mBgMMp3Path;
		// The converted PCM sits in the temp directory under the MD5 of the mp3 path.
		File pcm = new File(StorageManager.getInstance().getTempDir() + Md5Utils.md5(mp3));
		// the create screen's conversion is thrown away: the advanced setup makes its own
		assertTrue(pcm.delete());
		screen.finish();
		reopen();

		LinearLayout speech = (LinearLayout) screen.findViewById(R.id.ll_audio_wave);
		assertEquals(1, speech.getChildCount());
		assertTrue(speech.getChildAt(0) instanceof NoTouchWaveformView);
		assertTrue(speech.getChildAt(0).getWidth() > 0);
		// Each decoded sample takes two bytes in the file.
		assertEquals(AudioConverter.decode(mp3, 16000).length * 2L, pcm.length());
		assertEquals("00:02", text(R.id.tv_tts_start));

		// An old time is set so any rewrite on the next open would show.
		assertTrue(pcm.setLastModified(1000));
		screen.finish();
		reopen();
		assertEquals(1000, pcm.lastModified());
		assertTrue(waveform().pxToMs(100) > 0);
	}
}
