/*
 * Checks that play in the advanced setup mixes speech and music into a file under the cache's mix
 * directory and plays it, with the player's length matching that file and the time range label
 * unchanged. Dragging the player seek bar to 60 and releasing must seek to at least six tenths of
 * the length, and a second press of play must pause with the position held.
 */
package com.iflytek.uvoice.create;

import android.widget.SeekBar;

import com.iflytek.base.utils.PcmUtils;
import com.iflytek.musicplayer.PcmTrack;
import com.iflytek.musicplayer.PlayerStates.PlayState;
import com.uvoice.chinesepeiyin.R;

import org.junit.Test;

import java.io.File;

import static com.iflytek.uvoice.TestApplication.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AdvancedSetupPreviewTest extends AdvancedSetupBaseTest {

	@Test
	public void playMixesThenSeeksAndPauses() throws InterruptedException {
		open("欢迎光临本店，全场八折。", null);
		String range = text(R.id.time_end);
		click(R.id.playview);
		idleUntil(() -> player().getCurrentItem() instanceof PcmTrack && player().getPlayState() == PlayState.PLAYING);
		idle(100);
		// The first file listed under mix is taken; its byte length over BYTES_PER_MS is the
		// length in ms the player must report.
		File mixed = new File(screen.getCacheDir(), "mix").listFiles()[0];
		assertEquals(mixed.length() / PcmUtils.BYTES_PER_MS, player().getDuration());
		assertEquals(range, text(R.id.time_end));

		SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar_player);
		bar.setProgress(60);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		// Progress 60 seeks to 60 % of the length, so the position is at least six tenths once the
		// stop event has run.
		assertTrue(player().getCurrentPosition() >= player().getDuration() * 6 / 10);

		click(R.id.playview);
		assertEquals(PlayState.PAUSED, player().getPlayState());
		int at = player().getCurrentPosition();
		// Real time passes here, so a paused player's position must not move even as other threads
		// run.
		Thread.sleep(300);
		assertEquals(at, player().getCurrentPosition());
	}
}
