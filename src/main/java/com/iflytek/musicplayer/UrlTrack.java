package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.base.audio.AudioConverter;
import com.iflytek.base.utils.Md5Utils;
import com.iflytek.base.utils.PcmUtils;

import java.io.File;
import java.io.IOException;

/**
 * An audio file (MP3 or WAV) at an http address: fetched once into the app's cache folder while the
 * player is OPENING, then played from its start.
 */
public class UrlTrack extends PlayableItem {

	private final String url;

	public UrlTrack(String url) {
		this.url = url;
	}

	@Override
	String key() {
		return url;
	}

	@Override
	Source open(Context context) throws IOException {
		// The file is named by the MD5 of the url, so the same address is fetched once. An
		// existing file is reused as it is.
		File file = new File(context.getCacheDir(), "url_" + Md5Utils.md5(url));
		if (!file.exists()) {
			AudioConverter.download(url, file);
		}
		// The audio is decoded to the player's sample rate before playing.
		return new PcmSource(AudioConverter.decode(file.getPath(), PcmUtils.SAMPLE_RATE));
	}
}
