package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.base.audio.AudioConverter;
import com.iflytek.base.utils.PcmUtils;

import java.io.IOException;

/**
 * An audio file (MP3 or WAV) played from its start; seekTo takes milliseconds.
 */
public class FileTrack extends PlayableItem {

	private final String path;

	public FileTrack(String path) {
		this.path = path;
	}

	@Override
	String key() {
		// String.valueOf, so a null path still gives a key ("null") instead of throwing.
		return String.valueOf(path);
	}

	@Override
	Source open(Context context) throws IOException {
		// The whole file is decoded into memory at the working rate before play starts.
		return new PcmSource(AudioConverter.decode(path, PcmUtils.SAMPLE_RATE));
	}
}
