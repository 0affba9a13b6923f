package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.uvoice.helper.StreamSynthParams;

import java.io.IOException;

/**
 * Speech streamed from the synth server at serverUrl, one request a sentence.
 */
public class StreamSynthPlayableItem extends SynthPlayableItem {

	private final String serverUrl;
	private StreamSynthParams params;

	public StreamSynthPlayableItem(String serverUrl, Context context, String bgMusicUrl, String bgMusicDir,
			String bgFileName) {
		super(context, bgMusicUrl, bgMusicDir, bgFileName);
		this.serverUrl = serverUrl;
	}

	/** Speaker, rate, volume and the range of sentences to play. */
	public void setSynthParams(StreamSynthParams params) {
		this.params = params;
		startIndex = params.getStartIndex();
		maxIndex = params.getMaxIndex();
	}

	@Override
	byte[] synthesize(String text) throws IOException {
		// setSynthParams must come first; params is used without a null check.
		return params.synthesize(serverUrl, text);
	}

	@Override
	String key() {
		// Without params the key still forms, with an empty middle part.
		return serverUrl + "|" + (params == null ? "" : params.toParams("")) + "|" + super.key();
	}
}
