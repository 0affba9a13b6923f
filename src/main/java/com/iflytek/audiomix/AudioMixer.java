package com.iflytek.audiomix;

import com.iflytek.base.utils.PcmUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Lays speech over background music into one raw PCM file. The output runs from the music's start
 * offset for: the speech delay, the speech count times with the gap between passes, then the
 * tail. The music (looped from its start offset) sounds at the volume, lowered by the damping
 * percent while the speech sounds, and rises and falls over the fade durations at the ends of the
 * output when fading is on (2 s each unless set). The file is written whole or not at all.
 */
public class AudioMixer extends AudioMixTask {

	public static final long DEFAULT_FADE_MS = 2000;

	private final String speechPath;
	private final String bgPath;
	private final String outPath;
	private final float bgVolume;
	private int sampleRate = PcmUtils.SAMPLE_RATE;
	private int channels = 1;
	private int bits = 16;
	private int speechCount = 1;
	private long gapMs;
	private long bgStartMs;
	private long speechDelayMs;
	private long bgTailMs;
	private float damping;
	private boolean fadeEnabled;
	private long fadeInMs = DEFAULT_FADE_MS;
	private long fadeOutMs = DEFAULT_FADE_MS;

	public AudioMixer(String speechPcmPath, String bgPcmPath, String outPath, float bgVolume, Callback callback) {
		super(callback);
		this.speechPath = speechPcmPath;
		this.bgPath = bgPcmPath;
		this.outPath = outPath;
		this.bgVolume = bgVolume;
	}

	/** The format of both inputs and the output; only 16 bits are taken. */
	public void setAudioFormat(int sampleRate, int channels, int bits) {
		this.sampleRate = sampleRate;
		this.channels = channels;
		this.bits = bits;
	}

	public void setMixParams(int speechCount, long gapMs, long bgStartMs, long speechDelayMs, long bgTailMs) {
		// The speech plays at least once; the gap, offset, delay and tail are never negative.
		this.speechCount = Math.max(1, speechCount);
		this.gapMs = Math.max(0, gapMs);
		this.bgStartMs = Math.max(0, bgStartMs);
		this.speechDelayMs = Math.max(0, speechDelayMs);
		this.bgTailMs = Math.max(0, bgTailMs);
	}

	/** Percent (0..100) the music is lowered by while the speech sounds. */
	public void setDamping(float percent) {
		damping = Math.max(0, Math.min(100, percent));
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	/**
	 * Not clamped, and used only when fading is on.
	 */
	public void setFadeDuration(long inMs, long outMs) {
		fadeInMs = inMs;
		fadeOutMs = outMs;
	}

	/**
	 * Rounds down: 250 ms at 16000 Hz is 4000 frames, and 1 ms at 22050 Hz is 22 frames.
	 */
	private long frames(long ms) {
		return ms * sampleRate / 1000;
	}

	@Override
	protected String mix() throws MixException {
		// At least one channel is needed because every sample count below is divided by channels.
		if (bits != 16 || channels < 1) {
			throw new MixException(ERROR_FORMAT, "only 16-bit PCM");
		}
		status = STATUS_READING;
		short[] speech;
		short[] bg;
		try {
			speech = PcmUtils.read(speechPath);
			bg = PcmUtils.read(bgPath);
		} catch (IOException e) {
			throw new MixException(ERROR_READ, e.toString());
		}
		if (bg.length < channels) {
			throw new MixException(ERROR_READ, "no background music");
		}
		status = STATUS_MIXING;
		long speechFrames = speech.length / channels;
		long delay = frames(speechDelayMs);
		long period = speechFrames + frames(gapMs);
		// Example at 16 kHz: a 1 s delay (16000), 2 passes of 32000 speech frames and one 500 ms
		// gap (8000), no tail: 16000 + 64000 + 8000 = 88000 frames.
		long total = delay + speechCount * speechFrames + (speechCount - 1) * frames(gapMs) + frames(bgTailMs);
		long bgFrames = bg.length / channels;
		// The start offset wraps inside the music, so an offset longer than the music still lands
		// on a frame of it.
		long bgStart = frames(bgStartMs) % bgFrames;
		long fadeIn = fadeEnabled ? frames(fadeInMs) : 0;
		long fadeOut = fadeEnabled ? frames(fadeOutMs) : 0;
		// The mix goes to a side file first, so outPath never holds a half-written mix.
		File part = new File(outPath + ".part");
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(part))) {
			// One second of samples, so progress is reported once per second of output.
			short[] chunk = new short[sampleRate * channels];
			int n = 0;
			for (long f = 0; f < total; f++) {
				if (released()) {
					break;
				}
				float gain = bgVolume;
				if (f < fadeIn) {
					// Rises linearly from 0: with a 2 s fade at 16 kHz (32000 frames), frame 16000
					// plays the music at half gain.
					gain *= (float) f / fadeIn;
				}
				if (total - f <= fadeOut) {
					// Falls to 1/fadeOut of the gain on the last frame; the fade-in and fade-out
					// multiply where they overlap.
					gain *= (float) (total - f) / fadeOut;
				}
				long s = f - delay;
				// Inside a pass and not in the gap after it; s / period < speechCount stops after
				// the last pass.
				boolean speaking = s >= 0 && s / period < speechCount && s % period < speechFrames;
				if (speaking) {
					// Damping 40 leaves the music at 60% of its gain.
					gain *= 1 - damping / 100;
				}
				long b = (bgStart + f) % bgFrames;
				for (int c = 0; c < channels; c++) {
					float v = bg[(int) (b * channels + c)] * gain;
					if (speaking) {
						// The speech is added at full level; clip() below keeps the sum within 16
						// bits.
						v += speech[(int) ((s % period) * channels + c)];
					}
					chunk[n++] = PcmUtils.clip(Math.round(v));
				}
				if (n == chunk.length) {
					out.write(PcmUtils.toBytes(chunk, n));
					n = 0;
					progress((int) (f * 100 / total), (int) (f * 1000 / sampleRate));
				}
			}
			// Writes whatever is left over from the last full second; n may be 0.
			out.write(PcmUtils.toBytes(chunk, n));
		} catch (IOException e) {
			// No partial file is left behind after a write error.
			part.delete();
			throw new MixException(ERROR_WRITE, e.toString());
		}
		if (released()) {
			// When released, the mix is thrown away; run() makes no callback in that case.
			part.delete();
			return null;
		}
		status = STATUS_WRITING;
		File dest = new File(outPath);
		// The old output is removed first, because renameTo can fail when the target exists.
		dest.delete();
		if (!part.renameTo(dest)) {
			throw new MixException(ERROR_WRITE, "cannot write " + outPath);
		}
		return outPath;
	}
}
