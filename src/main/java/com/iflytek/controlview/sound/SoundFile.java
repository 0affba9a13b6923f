package com.iflytek.controlview.sound;

import com.iflytek.base.audio.AudioConverter;
import com.iflytek.base.utils.PcmUtils;

import java.io.IOException;

/**
 * An audio file read for drawing: its samples at 16 kHz mono, summed up in frames of 10 ms, each
 * with its peak level, which the waveform views draw.
 */
public class SoundFile {

	/**
	 * Samples in 10 ms: 160 at 16 kHz.
	 */
	public static final int SAMPLES_PER_FRAME = PcmUtils.SAMPLE_RATE / 100;

	/** Told how far decoding has come (0..1); returning false stops it. */
	public interface ProgressListener {
		boolean reportProgress(double fractionComplete);
	}

	private final int[] frameGains;
	private final long durationMs;

	private SoundFile(short[] samples) {
		// Example: 24000 samples at 16 kHz give 1500 ms. The long keeps the product from
		// overflowing.
		durationMs = samples.length * 1000L / PcmUtils.SAMPLE_RATE;
		// Rounded up so a short last frame has its own entry: 16100 samples give 101 frames.
		frameGains = new int[(samples.length + SAMPLES_PER_FRAME - 1) / SAMPLES_PER_FRAME];
		for (int i = 0; i < samples.length; i++) {
			int f = i / SAMPLES_PER_FRAME;
			// Widened before abs, so -32768 gives 32768, the top of the range.
			frameGains[f] = Math.max(frameGains[f], Math.abs((int) samples[i]));
		}
	}

	/** Reads an "mp3" or "wav" file; null when the listener stopped it. */
	public static SoundFile create(String path, ProgressListener listener, String ext) throws IOException {
		if (!"mp3".equals(ext) && !"wav".equals(ext)) {
			// Case matters: "MP3" or null is refused.
			throw new IOException("unsupported file type " + ext);
		}
		// The whole file is decoded first, so the listener is told only once, at 1.0.
		short[] samples = AudioConverter.decode(path, PcmUtils.SAMPLE_RATE);
		if (listener != null && !listener.reportProgress(1.0)) {
			return null;
		}
		return new SoundFile(samples);
	}

	public int getFrameCount() {
		return frameGains.length;
	}

	/** Peak level (0..32768) of each frame. */
	public int[] getFrameGains() {
		return frameGains;
	}

	public long getDurationMs() {
		return durationMs;
	}
}
