package com.iflytek.cloud;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands for the iFlytek MSC SDK's local TTS engine, only as far as the app's local engine path
 * uses it: parameters, then a text synthesised into a PCM file. The voice and resource
 * parameters are kept but not read: the speech comes from the stand-in ToneSynthesizer; "speed"
 * (0..100, 50 normal) sets the pace.
 */
public class SpeechSynthesizer {

	private final Map<String, String> params = new HashMap<>();

	private SpeechSynthesizer() {
	}

	public static SpeechSynthesizer createSynthesizer(Context context) {
		return new SpeechSynthesizer();
	}

	public boolean setParameter(String key, String value) {
		params.put(key, value);
		return true;
	}

	/** Writes text as 16 kHz mono 16-bit PCM to the file uri; 0 on success, else an error code. */
	public int synthesizeToUri(String text, String uri) {
		float speed = 1f;
		try {
			int v = Integer.parseInt(params.get("speed"));
			if (v > 0 && v <= 100) {
				speed = v / 50f;
			}
		} catch (NumberFormatException e) {
			// no or odd speed: normal pace
		}
		try (FileOutputStream out = new FileOutputStream(uri)) {
			out.write(ToneSynthesizer.synthesize(text == null ? "" : text, speed));
			return 0;
		} catch (IOException e) {
			return 10102;
		}
	}
}
