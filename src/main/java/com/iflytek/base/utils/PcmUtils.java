package com.iflytek.base.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * The app's working audio: raw PCM, 16 kHz, mono, 16-bit little-endian (32 bytes a millisecond).
 */
public final class PcmUtils {

	public static final int SAMPLE_RATE = 16000;
	/**
	 * 16000 * 2 / 1000 = 32 bytes per millisecond.
	 */
	public static final int BYTES_PER_MS = SAMPLE_RATE * 2 / 1000;

	private PcmUtils() {
	}

	/** Milliseconds of a PCM file of that many bytes. */
	public static long getDuration(long bytes) {
		// Rounds down: 100 bytes give 3 ms.
		return bytes / BYTES_PER_MS;
	}

	/** The 16-bit little-endian samples of a raw PCM file. */
	public static short[] read(String path) throws IOException {
		return toShorts(Files.readAllBytes(new File(path).toPath()));
	}

	public static short[] toShorts(byte[] bytes) {
		// An odd trailing byte is dropped.
		short[] samples = new short[bytes.length / 2];
		ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
		return samples;
	}

	public static byte[] toBytes(short[] samples, int count) {
		// count must not exceed samples.length.
		ByteBuffer buf = ByteBuffer.allocate(count * 2).order(ByteOrder.LITTLE_ENDIAN);
		buf.asShortBuffer().put(samples, 0, count);
		return buf.array();
	}

	/** Writes samples as raw PCM, making the file's folder when needed. */
	public static void write(String path, short[] samples) throws IOException {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
			out.write(toBytes(samples, samples.length));
		}
	}

	/** Clips a mixed value to the 16-bit range. */
	public static short clip(long v) {
		// Takes a long so a mixed sum cannot overflow before clipping: 40000 becomes 32767.
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, v));
	}
}
