package com.iflytek.audiomix;

import com.iflytek.base.utils.PcmUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class AudioMixerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static int at(int ms) {
		// At 16000 Hz mono, set below, 16 samples are one millisecond.
		return ms * 16;
	}

	@Test
	public void speechLiesOverLoopedMusicWithVolumeRepeatGapFadesAndDamping() throws Exception {
		// Speech: 1 s at 1000. Music: 3 s rising one step a millisecond (sample j = j / 16).
		short[] speech = new short[at(1000)];
		Arrays.fill(speech, (short) 1000);
		short[] music = new short[at(3000)];
		for (int j = 0; j < music.length; j++) {
			music[j] = (short) (j / 16);
		}
		String speechPath = new File(tmp.getRoot(), "speech").getPath();
		String musicPath = new File(tmp.getRoot(), "music").getPath();
		String out = new File(tmp.getRoot(), "mix").getPath();
		PcmUtils.write(speechPath, speech);
		PcmUtils.write(musicPath, music);
		// One-element arrays let the anonymous callback hand its results back to the test.
		final String[] done = new String[1];
		final int[] doneStatus = new int[1];
		AudioMixer mixer = new AudioMixer(speechPath, musicPath, out, 0.5f, new AudioMixTask.Callback() {
			@Override
			public void onProgress(int progress, int status, int doneMs) {
			}

			@Override
			public void onError(int code, int status) {
				// Any error fails the test.
				throw new AssertionError("error " + code);
			}

			@Override
			public void onComplete(String finalOutput, int status) {
				done[0] = finalOutput;
				doneStatus[0] = status;
			}
		});
		mixer.setAudioFormat(16000, 1, 16);
		// Music from 500 ms; speech after 2 s, twice with a 1 s gap, then 2 s of music.
		mixer.setMixParams(2, 1000, 500, 2000, 2000);
		mixer.setDamping(50);
		mixer.setFadeEnabled(true);
		mixer.setFadeDuration(2000, 2000);
		// run() is called directly, so the checks below follow the finished mix.
		mixer.run();

		assertEquals(out, done[0]);
		assertEquals(AudioMixTask.STATUS_FINISHED, doneStatus[0]);
		short[] mix = PcmUtils.read(out);
		// Expected output: 2000 ms lead + 1000 speech + 1000 gap + 1000 speech + 2000 tail = 7000
		// ms, which is 112000 samples.
		assertEquals(at(7000), mix.length);
		assertEquals(0, mix[0]);                 // fade in starts silent
		assertEquals(375, mix[at(1000)]);        // music 1500 (500 + 1000 ms) * 0.5 volume * 0.5 fade
		assertEquals(1025, mix[at(2600)]);       // speech + music 100 (looped) * 0.5 * 0.5 damping
		assertEquals(500, mix[at(3500)]);        // gap: music 1000 * 0.5
		assertEquals(1425, mix[at(4200)]);       // second pass: speech + 1700 * 0.25
		assertEquals(125, mix[at(6000)]);        // fade out half way: 500 * 0.5 * 0.5
	}
}
