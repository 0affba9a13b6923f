/*
 * Drives each editing control of the advanced setup and checks its effect on the next mix. Guides
 * hide on their own click and stay hidden after a reopen, the music handles lengthen or shorten
 * the mix, the move control shifts the speech, and looping repeats the speech with a gap that can
 * be changed. Reset restores the defaults. A second test reads the mix as little-endian 16-bit
 * samples to find where the speech starts once the music's start has been moved.
 */
package com.iflytek.uvoice.create;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.iflytek.base.utils.PcmUtils;
import com.iflytek.controlview.dialog.AskDialog;
import com.uvoice.chinesepeiyin.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvancedSetupEditTest extends AdvancedSetupBaseTest {

	@Test
	public void eachEditChangesTheNextMixAndResetRestoresTheDefaults() {
		open("欢迎光临。", null);
		int[] guides = {R.id.iv_guide1, R.id.iv_guide2, R.id.iv_guide3, R.id.iv_guide4};
		// Each guide hides on its own click; after all four the advance_help preference is false.
		for (int guide : guides) {
			assertEquals(View.VISIBLE, screen.findViewById(guide).getVisibility());
			click(guide);
			assertEquals(View.GONE, screen.findViewById(guide).getVisibility());
		}
		assertFalse(prefs().getBoolean("advance_help", true));

		String range = text(R.id.time_end);
		long first = ms(mix());
		// Moving the right handle 1500 ms out must make the mix more than 1200 ms longer; the
		// margin allows for px/ms rounding.
		drag(R.id.rl_bgmusic_right_drag, waveform().msToPx(1500));
		long longer = ms(mix());
		assertTrue(longer > first + 1200);
		// Moving the left handle 500 ms in must make the mix more than 300 ms shorter.
		drag(R.id.rl_bgmusic_left_drag, waveform().msToPx(500));
		assertTrue(ms(mix()) < longer - 300);
		View block = screen.findViewById(R.id.ll_audio);
		int left = block.getLeft();
		click(R.id.iv_audio_right_move);
		// One press of the right-move control moves the speech block by 1000 ms worth of pixels,
		// within 2 px.
		assertEquals(waveform().msToPx(1000), block.getLeft() - left, 2);
		assertNotNull(mix());

		click(R.id.iv_decrease_bg_volume);
		assertNotNull(mix());
		click(R.id.iv_textloop);
		File looped = mix();
		LinearLayout speech = (LinearLayout) screen.findViewById(R.id.ll_audio_wave);
		assertTrue(speech.getChildCount() >= 3);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_opt_devide).getVisibility());
		for (int i = 0; i < 4; i++) {
			click(R.id.iv_sub_devide);
		}
		assertEquals("0s", text(R.id.tv_devide));
		assertEquals("间隔已经为0秒", ShadowToast.getTextOfLatestToast());
		// With the gap at 0 the mix must come out no shorter than the looped mix with the default
		// gap.
		assertTrue(ms(mix()) >= ms(looped));
		// moved a second on, the speech is looped again as often as it fits before the music's end
		click(R.id.iv_audio_right_move);
		int offset = ((ViewGroup.MarginLayoutParams) block.getLayoutParams()).leftMargin;
		int pass = speech.getChildAt(0).getWidth();
		// Worked example: a 1000 px wave, a 100 px offset and 200 px passes give fit 4, so the row
		// holds 4 speech passes and 3 gaps, 7 children.
		int fit = (waveform().getWaveEnd() - waveform().getWaveStart() - offset) / pass;
		assertEquals(2 * fit - 1, speech.getChildCount());
		for (int i = 0; i < 3; i++) {
			click(R.id.iv_add_devide);
		}
		assertEquals("3s", text(R.id.tv_devide));
		// Child 1 is the first gap: three increments from 0 make it 3000 ms wide.
		assertEquals(waveform().msToPx(3000), speech.getChildAt(1).getWidth());

		SeekBar volume = (SeekBar) screen.findViewById(R.id.seekbar_volume);
		volume.setProgress(80);
		// setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
		// the end of a drag would.
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
		assertNotNull(mix());

		click(R.id.rl_reset);
		((AskDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.base_ask_positive).performClick();
		idle(200);
		assertTrue(screen.findViewById(R.id.iv_decrease_bg_volume).isSelected());
		assertFalse(screen.findViewById(R.id.iv_textloop).isSelected());
		assertEquals(30, volume.getProgress());
		assertEquals(range, text(R.id.time_end));
		// After reset the settings match the first mix, so no new file appears and mix() returns
		// null.
		assertNull(mix()); // the first mix again, from the cache

		screen.finish();
		reopen();
		assertEquals(View.GONE, screen.findViewById(R.id.iv_guide1).getVisibility());
	}

	@Test
	public void aStartMovedIntoTheFadePushesTheSpeechOut() throws IOException {
		open("欢迎光临。", null);
		// Widens the selection to the right first, then moves its start 700 ms in.
		drag(R.id.rl_bgmusic_right_drag, waveform().msToPx(2600));
		drag(R.id.rl_bgmusic_left_drag, waveform().msToPx(700));
		View left = screen.findViewById(R.id.rl_bgmusic_left_drag);
		// start runs from the left handle's right edge and end to the right handle's left edge,
		// both relative to the wave's start, so the pair bounds the selected music.
		int start = left.getLeft() + left.getWidth() - waveform().getWaveStart();
		int end = screen.findViewById(R.id.rl_bgmusic_right_drag).getLeft() - waveform().getWaveStart();
		ByteBuffer pcm = ByteBuffer.wrap(Files.readAllBytes(mix().toPath())).order(ByteOrder.LITTLE_ENDIAN);
		int speech = 0;
		// Scans samples until one reaches amplitude 3000; getShort takes a byte index, hence
		// speech * 2.
		while (Math.abs(pcm.getShort(speech * 2)) < 3000) {
			speech++;
		}
		// the speech sounds after the 2 s fade-in (its first tone swells for some ms), and the mix ends with the selection
		assertTrue(speech / 16 + " ms", speech / 16 >= 2000 && speech / 16 < 2040);
		// The mix length in ms must match the selection within 2 ms.
		assertEquals(waveform().pxToMs(end) - waveform().pxToMs(start), pcm.capacity() / PcmUtils.BYTES_PER_MS, 2);
	}
}
