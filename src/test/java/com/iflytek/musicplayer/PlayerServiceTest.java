/*
 * Robolectric tests of PlayerService through the local broadcasts it sends. setUp starts the
 * service and records each broadcast in heard as its playstate extra, as "index N" for a
 * playing_index extra, or otherwise as the bare action name. The tests compare that sequence for a
 * PCM track with a watermark and for a synthesised text of two sentences.
 */
package com.iflytek.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.iflytek.base.utils.PcmUtils;
import com.iflytek.uvoice.TestApplication;
import com.iflytek.uvoice.helper.PlayerServiceHelper;
import com.iflytek.uvoice.helper.TextSegmentHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

	private final List<String> heard = new ArrayList<>();
	private PlayerService service;

	@Before
	public void setUp() {
		service = Robolectric.setupService(PlayerService.class);
		IntentFilter filter = new IntentFilter();
		for (String a : new String[] {"playstatechanged", "playbackprepare", "playbackcomplete", "playbackerror",
				"streamdata_playingindex", "streamdata_end"}) {
			filter.addAction(PlayerService.ACTION_PREFIX + a);
		}
		LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Strips ACTION_PREFIX so that only the short action name remains.
				String action = intent.getAction().substring(PlayerService.ACTION_PREFIX.length());
				heard.add(intent.hasExtra("playstate") ? intent.getStringExtra("playstate")
						: intent.hasExtra("playing_index") ? "index " + intent.getIntExtra("playing_index", 0)
						: action);
			}
		}, filter);
	}

	@Test
	public void pcmTrackPlaysWithWatermarkPausesResumesAndCompletes() throws Exception {
		String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
		// 9600 samples of silence, which is 600 ms at 16 kHz, the duration that getDuration must
		// report.
		PcmUtils.write(dir + "/silence.pcm", new short[16000 * 6 / 10]);
		// 100 ms of a constant 1000, saved as a 16 kHz 16-bit WAV to serve as the watermark.
		short[] mark = new short[1600];
		Arrays.fill(mark, (short) 1000);
		PcmUtils.write(dir + "/mark.pcm", mark);
		com.iflytek.base.audio.AudioConverter.pcmToWav(dir + "/mark.pcm", dir + "/mark.wav", 16000, 16);
		final int[] loudest = new int[1];
		ShadowAudioTrack.addAudioDataListener((audioTrack, data, format) -> {
			for (int i = 0; i + 1 < data.length; i += 2) {
				// Rebuilds each little-endian 16-bit sample, with the low byte masked to 0-255 and
				// the high byte shifted with its sign, and keeps the largest value played.
				loudest[0] = Math.max(loudest[0], (short) ((data[i] & 0xff) | (data[i + 1] << 8)));
			}
		});
		PcmTrack track = new PcmTrack();
		track.setPath(dir + "/silence.pcm");
		assertSame(service, PlayerServiceHelper.getService());
		service.playWithWatermark(track, new File(dir, "mark.wav").toURI().toString(), 0.5f);
		assertSame(track, service.getCurrentItem());
		TestApplication.idleUntil(() -> heard.contains("PLAYING"));
		assertEquals(600, service.getDuration());
		service.pause();
		TestApplication.idleUntil(() -> heard.contains("PAUSED"));
		// After the PAUSED broadcast comes a short wait, then two readings 300 ms apart must give
		// the same position, which shows that playback has stopped moving.
		Thread.sleep(150);
		int at = service.getCurrentPosition();
		Thread.sleep(300);
		assertEquals(at, service.getCurrentPosition());
		service.resume();
		TestApplication.idleUntil(() -> heard.contains("playbackcomplete"));
		// PLAYING appears twice, once at the start and once after resume.
		assertEquals(Arrays.asList("OPENING", "playbackprepare", "PREPARE", "PLAYING", "PAUSED", "PLAYING",
				"playbackcomplete"), heard);
		// The finished track stays the current item until stop, which returns the state to IDLE.
		assertSame(track, service.getCurrentItem());
		assertEquals(500, loudest[0]); // the watermark at half volume over silence
		service.stop();
		assertEquals(PlayerStates.PlayState.IDLE, service.getPlayState());
	}

	@Test
	public void synthesisedItemTellsEachSentenceAndTheEnd() {
		LocalSynthPlayableItem item = new LocalSynthPlayableItem(null, RuntimeEnvironment.getApplication(), null,
				null, null, "你好。再见！", "xiaoyan", "50", "local", null);
		// The text splits into two segments, one for each sentence, which the service reports as
		// index 0 and index 1.
		item.setSegments(TextSegmentHelper.split("你好。再见！"));
		service.play(item);
		TestApplication.idleUntil(() -> heard.contains("playbackcomplete"));
		// All speech is made (streamdata_end) while the sentences play.
		assertTrue(heard.remove("streamdata_end"));
		// streamdata_end was taken out just above because its place among the other broadcasts may
		// vary; the rest must come in exactly this order.
		assertEquals(Arrays.asList("OPENING", "playbackprepare", "PREPARE", "PLAYING", "index 0", "index 1",
				"playbackcomplete"), heard);
	}
}
