/*
 * Makes each sentence's audio with the on-device engine. A fresh SpeechSynthesizer is set up from
 * the stored voice, speed, engine and resource path. The sentence is written to a temporary PCM
 * file in the synth cache directory, read back as bytes, and the file is then deleted. The
 * inherited startIndex and maxIndex fields, set through the two setters, bound the sentences to be
 * played.
 */
package com.iflytek.musicplayer;

import android.content.Context;

import com.iflytek.base.common.StorageManager;
import com.iflytek.cloud.SpeechSynthesizer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Speech made on the device by the local engine (com.iflytek.cloud), one sentence at a time.
 */
public class LocalSynthPlayableItem extends SynthPlayableItem {

	private final String text;
	private final String voiceName;
	private final String speed;
	private final String engineType;
	private final String resPath;

	/** url is unused (there is no server); text is played whole when no sentences are set. */
	public LocalSynthPlayableItem(String url, Context context, String bgMusicUrl, String bgMusicDir, String bgFileName,
			String text, String voiceName, String speed, String engineType, String resPath) {
		super(context, bgMusicUrl, bgMusicDir, bgFileName);
		this.text = text;
		this.voiceName = voiceName;
		this.speed = speed;
		this.engineType = engineType;
		this.resPath = resPath;
		// Wrapped in an ArrayList because singletonList alone cannot be changed; the one segment
		// holds the whole text.
		segments = new ArrayList<>(Collections.singletonList(new TextSegment(text, text)));
	}

	public void setStartIndex(int index) {
		startIndex = index;
	}

	public void setMaxIndex(int index) {
		maxIndex = index;
	}

	@Override
	byte[] synthesize(String sentence) throws IOException {
		// Each sentence creates and configures its own engine, so no engine state is carried from
		// one sentence to the next.
		SpeechSynthesizer engine = SpeechSynthesizer.createSynthesizer(context);
		engine.setParameter("engine_type", engineType);
		engine.setParameter("voice_name", voiceName);
		engine.setParameter("speed", speed);
		engine.setParameter("tts_res_path", resPath);
		File dir = new File(StorageManager.getInstance().getSynthCacheDir(context));
		// createTempFile gives each call a unique name. The finally block deletes the file even
		// when synthesis or reading fails.
		File out = File.createTempFile("local", ".pcm", dir);
		try {
			int code = engine.synthesizeToUri(sentence, out.getPath());
			// Any non-zero engine return code becomes an IOException that carries the code.
			if (code != 0) {
				throw new IOException("local engine error " + code);
			}
			return Files.readAllBytes(out.toPath());
		} finally {
			out.delete();
		}
	}

	@Override
	String key() {
		// resPath is not part of the key, so two items that differ only in resource path count as
		// the same item.
		return voiceName + "|" + speed + "|" + engineType + "|" + text + "|" + super.key();
	}
}
