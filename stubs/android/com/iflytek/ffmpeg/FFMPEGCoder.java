package com.iflytek.ffmpeg;

import com.iflytek.base.audio.AudioConverter;
import com.iflytek.base.utils.PcmUtils;

import java.io.File;
import java.io.IOException;

/**
 * Stands for the app's native ffmpeg build. ffmpegcore runs a conversion command line such as
 * "ffmpeg -y -i IN -ar 16k -ac 1 -acodec pcm_s16le -f s16le OUT" in Java: IN (MP3 or 16-bit WAV)
 * is decoded and written to OUT as raw 16-bit little-endian PCM ("-f s16le", the only output
 * format) at the "-ar" rate (16000 by default) with "-ac" channels (1 or 2). Returns 0, or 1 on
 * failure.
 */
public final class FFMPEGCoder {

	private FFMPEGCoder() {
	}

	public static int ffmpegcore(int argc, String[] argv) {
		String in = null;
		String format = "s16le";
		int rate = PcmUtils.SAMPLE_RATE;
		int channels = 1;
		for (int i = 1; i < argc - 1; i++) {
			String v = argv[i + 1];
			switch (argv[i]) {
				case "-i": in = v; break;
				case "-f": format = v; break;
				case "-ac": channels = Integer.parseInt(v); break;
				case "-ar": rate = v.endsWith("k") ? Integer.parseInt(v.substring(0, v.length() - 1)) * 1000
						: Integer.parseInt(v); break;
				default: continue;
			}
			i++;
		}
		String out = argv[argc - 1];
		if (in == null || channels < 1 || channels > 2 || !format.equals("s16le")) {
			return 1;
		}
		try {
			short[] mono = AudioConverter.decode(in, rate);
			short[] samples = new short[mono.length * channels];
			for (int i = 0; i < samples.length; i++) {
				samples[i] = mono[i / channels];
			}
			PcmUtils.write(out, samples);
			return 0;
		} catch (IOException | RuntimeException e) {
			new File(out).delete();
			return 1;
		}
	}
}
