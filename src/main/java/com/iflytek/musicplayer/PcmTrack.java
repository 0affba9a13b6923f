/*
 * A raw PCM file with format settings made through setters. key joins all five settings, so a
 * change to any of them makes a different item. open accepts only the default format and mode, and
 * plays the whole clip from memory.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.base.utils.PcmUtils;

import java.io.IOException;

/**
 * A raw PCM file. The player takes the working format only (16000 Hz, 1 channel, 16 bits) and
 * play mode "0" (once through).
 */
public class PcmTrack extends PlayableItem {

	private String path;
	private int sampleRate = PcmUtils.SAMPLE_RATE;
	private int channels = 1;
	private int bitsPerSample = 16;
	private String playMode = "0";

	public void setPath(String path) {
		this.path = path;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public void setBitsPerSample(int bitsPerSample) {
		this.bitsPerSample = bitsPerSample;
	}

	public void setPlayMode(String playMode) {
		this.playMode = playMode;
	}

	@Override
	String key() {
		return path + "|" + sampleRate + "|" + channels + "|" + bitsPerSample + "|" + playMode;
	}

	@Override
	Source open(Context context) throws IOException {
		// For example, setSampleRate(44100) or setPlayMode("1") makes open fail with an
		// IOException naming the key, and the player reports a playback error.
		if (sampleRate != PcmUtils.SAMPLE_RATE || channels != 1 || bitsPerSample != 16 || !"0".equals(playMode)) {
			throw new IOException("unsupported PCM track " + key());
		}
		// The clip is held whole in memory as a PcmSource, which reports 16 samples to a
		// millisecond.
		return new PcmSource(PcmUtils.read(path));
	}
}
