/*
 * Converts between the app's audio forms using only Java libraries. pcmToWav and pcmToMp3 read a
 * whole raw file into memory and write the target in one pass. decode checks the first four bytes
 * and passes WAV to decodeWav or MP3 to decodeMp3; both end in toMono, which averages the channels
 * and resamples to the requested rate. download streams a URL into a ".part" file beside the
 * destination, then moves it over the destination.
 */
package com.iflytek.base.audio;

import com.iflytek.base.utils.PcmUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import de.sciss.jump3r.lowlevel.LameEncoder;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Audio file conversions in Java: raw PCM to WAV and to MP3 (jump3r), MP3 and WAV to mono PCM at
 * a given rate (JLayer), and fetching an audio file from a URL.
 */
public final class AudioConverter {

	/**
	 * Every member is static, so the class is never instantiated.
	 */
	private AudioConverter() {
	}

	/** Wraps a mono raw PCM file in a WAV header. */
	public static void pcmToWav(String pcmPath, String wavPath, int sampleRate, int bits) throws IOException {
		byte[] pcm = Files.readAllBytes(new File(pcmPath).toPath());
		// Bytes per sample frame; the header always declares one channel, so 16 bits gives 2.
		int blockAlign = bits / 8;
		// The RIFF size is 36 plus the data length (the 44 header bytes less the 8 of the RIFF id
		// and size field), followed by a 16-byte fmt chunk with format 1 (PCM) and one channel,
		// then the data chunk's size.
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16)
				.putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * blockAlign)
				.putShort((short) blockAlign).putShort((short) bits).put("data".getBytes()).putInt(pcm.length);
		try (OutputStream out = new FileOutputStream(wavPath)) {
			out.write(h.array());
			out.write(pcm);
		}
	}

	/** Encodes a 16 kHz mono 16-bit PCM file as MP3. */
	public static void pcmToMp3(String pcmPath, String mp3Path) throws IOException {
		byte[] pcm = Files.readAllBytes(new File(pcmPath).toPath());
		LameEncoder enc = new LameEncoder(new javax.sound.sampled.AudioFormat(PcmUtils.SAMPLE_RATE, 16, 1, true, false),
				32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
		byte[] buf = new byte[enc.getMP3BufferSize()];
		// The input slice length is in bytes of PCM, as the loop below steps through the byte
		// array.
		int step = enc.getPCMBufferSize();
		try (OutputStream out = new FileOutputStream(mp3Path)) {
			for (int off = 0; off < pcm.length; off += step) {
				// The last slice may be shorter than step; each call returns how many MP3 bytes it
				// placed in buf.
				out.write(buf, 0, enc.encodeBuffer(pcm, off, Math.min(step, pcm.length - off), buf));
			}
			// Flushes the audio the encoder still holds back; without it the end of the sound is
			// lost.
			out.write(buf, 0, enc.encodeFinish(buf));
		} finally {
			enc.close();
		}
	}

	/** Decodes an MP3 or 16-bit WAV file to mono samples at sampleRate. */
	public static short[] decode(String path, int sampleRate) throws IOException {
		byte[] head = new byte[4];
		try (InputStream in = new FileInputStream(path)) {
			// An empty file or one shorter than four bytes fails here.
			if (in.read(head) < 4) {
				throw new IOException("not audio: " + path);
			}
		}
		if (head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F') {
			return decodeWav(Files.readAllBytes(new File(path).toPath()), sampleRate);
		}
		boolean id3 = head[0] == 'I' && head[1] == 'D' && head[2] == '3';
		// Without an ID3 tag, the file counts as MP3 only when its first 11 bits are all set,
		// which is the MPEG frame sync.
		if (id3 || ((head[0] & 0xff) == 0xff && (head[1] & 0xe0) == 0xe0)) {
			return decodeMp3(path, sampleRate);
		}
		throw new IOException("not MP3 or WAV: " + path);
	}

	/** Copies what url (http or file) points at to dest, through a temporary file. */
	public static void download(String url, File dest) throws IOException {
		File dir = dest.getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		File part = new File(dest.getPath() + ".part");
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		Files.move(part.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static short[] decodeWav(byte[] wav, int sampleRate) throws IOException {
		ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		int channels = 0;
		int rate = 0;
		// Walks the RIFF chunks from byte 12, just past "RIFF", the size and "WAVE"; each chunk is
		// a 4-byte id, a 4-byte size and its body.
		for (int at = 12; at + 8 <= wav.length; ) {
			String id = new String(wav, at, 4, "US-ASCII");
			int size = b.getInt(at + 4);
			if (id.equals("fmt ")) {
				// Offsets are counted from the chunk id: format at +8, channels at +10, rate at
				// +12, bits per sample at +22.
				channels = b.getShort(at + 10);
				rate = b.getInt(at + 12);
				if (b.getShort(at + 8) != 1 || b.getShort(at + 22) != 16) {
					throw new IOException("only 16-bit PCM WAV");
				}
			} else if (id.equals("data") && channels > 0) {
				// A data chunk is used only after fmt has been read, so one placed earlier is
				// skipped. Its size is cut to the bytes the file really holds, then halved into
				// samples.
				int len = Math.min(size, wav.length - at - 8) / 2;
				short[] s = new short[len];
				ByteBuffer.wrap(wav, at + 8, len * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(s);
				return toMono(s, len, channels, rate, sampleRate);
			}
			// An odd-sized chunk is followed by one pad byte, so a size of 5 advances 14 bytes.
			at += 8 + size + (size & 1);
		}
		throw new IOException("no WAV data");
	}

	private static short[] decodeMp3(String path, int sampleRate) throws IOException {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		// DataOutputStream writes shorts big-endian, which matches the default order of the
		// ByteBuffer that reads them back below.
		DataOutputStream out = new DataOutputStream(pcm);
		int channels = 1;
		int rate = sampleRate;
		Bitstream bits = new Bitstream(new BufferedInputStream(new FileInputStream(path)));
		try {
			Decoder decoder = new Decoder();
			// Channels and rate come from the last decoded frame. With no frames, the defaults of
			// 1 and sampleRate stand, and the result is empty.
			for (Header h; (h = bits.readFrame()) != null; bits.closeFrame()) {
				SampleBuffer frame = (SampleBuffer) decoder.decodeFrame(h, bits);
				channels = decoder.getOutputChannels();
				rate = decoder.getOutputFrequency();
				short[] s = frame.getBuffer();
				for (int i = 0; i < frame.getBufferLength(); i++) {
					out.writeShort(s[i]);
				}
			}
		} catch (JavaLayerException e) {
			throw new IOException(e);
		} finally {
			try {
				// A failure to close is ignored because the samples are already collected.
				bits.close();
			} catch (JavaLayerException e) {
				// already read
			}
		}
		short[] s = new short[pcm.size() / 2];
		ByteBuffer.wrap(pcm.toByteArray()).asShortBuffer().get(s);
		return toMono(s, s.length, channels, rate, sampleRate);
	}

	/** Averages interleaved channels and resamples linearly. */
	private static short[] toMono(short[] in, int len, int channels, int fromRate, int toRate) {
		int frames = len / channels;
		short[] mono = new short[frames];
		for (int i = 0; i < frames; i++) {
			int sum = 0;
			for (int c = 0; c < channels; c++) {
				sum += in[i * channels + c];
			}
			// Integer division truncates toward zero: samples 3 and -4 average to 0.
			mono[i] = (short) (sum / channels);
		}
		if (fromRate == toRate || frames == 0) {
			return mono;
		}
		// The output length is frames * toRate / fromRate. For example, 4 frames from 8000 to
		// 16000 gives 8; j = 3 maps to pos 1.5, which is half mono[1] plus half mono[2]. next is
		// clamped to the last frame.
		short[] out = new short[(int) ((long) frames * toRate / fromRate)];
		for (int j = 0; j < out.length; j++) {
			double pos = (double) j * fromRate / toRate;
			int i = (int) pos;
			double f = pos - i;
			int next = Math.min(i + 1, frames - 1);
			out[j] = (short) Math.round(mono[i] * (1 - f) + mono[next] * f);
		}
		return out;
	}
}
