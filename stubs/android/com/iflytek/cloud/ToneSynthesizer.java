package com.iflytek.cloud;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for text to speech, shared by the local engine stand-in (SpeechSynthesizer) and the stub
 * server's synth call; it is not iFlytek's engine. Each spoken character becomes a short tone,
 * punctuation a short silence, and a pause tag ([p500] as the create screen writes it, [dd3000] as
 * the advanced setup writes it) that many milliseconds of silence, so durations follow the text.
 * Output: 16 kHz mono 16-bit little-endian PCM.
 */
public final class ToneSynthesizer {

	public static final int SAMPLE_RATE = 16000;
	/** One character at speed 1: a tone of TONE_MS, then silence up to CHAR_MS. */
	public static final int CHAR_MS = 120;
	public static final int TONE_MS = 100;
	public static final int PUNCT_MS = 150;

	private static final Pattern PAUSE = Pattern.compile("\\[(?:p|dd)(\\d+)\\]");
	private static final String PUNCT = "，。！？；：、,.!?;:…—～~\"'“”‘’（）()《》";

	private ToneSynthesizer() {
	}

	/** speed 1 is normal; 2 speaks twice as fast (pause tags keep their length). */
	public static byte[] synthesize(String text, float speed) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		float s = speed > 0 ? speed : 1f;
		Matcher m = PAUSE.matcher(text);
		int at = 0;
		while (m.find()) {
			speak(text.substring(at, m.start()), s, out);
			silence(Long.parseLong(m.group(1)), out);
			at = m.end();
		}
		speak(text.substring(at), s, out);
		return out.toByteArray();
	}

	private static void speak(String text, float speed, ByteArrayOutputStream out) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (Character.isWhitespace(c)) {
				continue;
			}
			if (PUNCT.indexOf(c) >= 0) {
				silence(Math.round(PUNCT_MS / speed), out);
			} else {
				tone(220 + (c % 24) * 20, Math.round(TONE_MS / speed), out);
				silence(Math.round((CHAR_MS - TONE_MS) / speed), out);
			}
		}
	}

	private static void tone(int hz, long ms, ByteArrayOutputStream out) {
		long n = ms * SAMPLE_RATE / 1000;
		for (long i = 0; i < n; i++) {
			double envelope = Math.sin(Math.PI * i / n);
			short v = (short) (6000 * envelope * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE));
			out.write(v & 0xff);
			out.write((v >> 8) & 0xff);
		}
	}

	private static void silence(long ms, ByteArrayOutputStream out) {
		int bytes = (int) (ms * SAMPLE_RATE / 1000) * 2;
		out.write(new byte[bytes], 0, bytes);
	}
}
