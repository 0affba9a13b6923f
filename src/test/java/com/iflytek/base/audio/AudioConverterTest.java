/*
 * Checks that audio converted to 16 kHz mono 16-bit PCM keeps its length. A hand-built WAV and a
 * LameEncoder MP3 of the same 1.5 s tone go through ffmpeg in convert, and PcmUtils.getDuration
 * measures the output sizes. Then AudioConverter turns 1 s of silent PCM into WAV and MP3 and
 * decodes both back.
 */
package com.iflytek.base.audio;

import com.iflytek.base.utils.PcmUtils;
import com.iflytek.controlview.sound.SoundFile;
import com.iflytek.ffmpeg.FFMPEGCoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import de.sciss.jump3r.lowlevel.LameEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class AudioConverterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 1.5 s of a stereo tone at rate, as 16-bit little-endian bytes. */
	private static byte[] stereoTone(int rate) {
		// At 22050 Hz this gives 33075 frames; each frame holds two 16-bit samples, 4 bytes.
		int frames = rate * 3 / 2;
		ByteBuffer b = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < frames; i++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate));
			b.putShort(v).putShort(v);
		}
		return b.array();
	}

	private String convert(String in) {
		String out = in + ".pcm";
		// The command is split on spaces, so the paths must contain none; the output is raw signed
		// 16-bit little-endian audio at 16 kHz mono.
		String[] cmd = ("ffmpeg -y -i " + in + " -ar 16k -ac 1 -acodec pcm_s16le -f s16le " + out).split(" ");
		assertEquals(0, FFMPEGCoder.ffmpegcore(cmd.length, cmd));
		return out;
	}

	@Test
	public void conversionTo16kMonoPcmKeepsTheDuration() throws Exception {
		// A 22.05 kHz stereo WAV: exactly 1.5 s of 16 kHz mono PCM.
		byte[] pcm = stereoTone(22050);
		File wav = tmp.newFile("tone.wav");
		ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		// A 44-byte WAV header: the RIFF size of 36 plus the data, a 16-byte fmt chunk for PCM
		// (format 1), 2 channels, 22050 Hz, byte rate and block align for 4-byte frames, 16 bits,
		// then the data size.
		h.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 2).putInt(22050).putInt(22050 * 4).putShort((short) 4).putShort((short) 16)
				.put("data".getBytes()).putInt(pcm.length);
		try (OutputStream out = new FileOutputStream(wav)) {
			out.write(h.array());
			out.write(pcm);
		}
		// 1.5 s at 16 kHz mono 16-bit is 24000 samples, or 48000 bytes, which must read as exactly
		// 1500 ms.
		assertEquals(1500, PcmUtils.getDuration(new File(convert(wav.getPath())).length()));

		// A 44.1 kHz stereo MP3: 1.5 s, give or take the encoder's padding.
		File mp3 = tmp.newFile("tone.mp3");
		LameEncoder enc = new LameEncoder(new javax.sound.sampled.AudioFormat(44100, 16, 2, true, false), 128,
				LameEncoder.CHANNEL_MODE_JOINT_STEREO, LameEncoder.QUALITY_MIDDLE, false);
		pcm = stereoTone(44100);
		byte[] buf = new byte[enc.getMP3BufferSize()];
		try (OutputStream out = new FileOutputStream(mp3)) {
			// Feeds the PCM to the encoder in chunks of getPCMBufferSize bytes, the last one
			// shorter; encodeFinish then writes out whatever the encoder still holds.
			for (int off = 0; off < pcm.length; off += enc.getPCMBufferSize()) {
				out.write(buf, 0, enc.encodeBuffer(pcm, off, Math.min(enc.getPCMBufferSize(), pcm.length - off), buf));
			}
			out.write(buf, 0, enc.encodeFinish(buf));
		}
		long ms = PcmUtils.getDuration(new File(convert(mp3.getPath())).length());
		assertTrue("mp3 gave " + ms + " ms", ms >= 1500 && ms < 1600);
		// The waveform reads the same length: 10 ms frames.
		assertEquals(ms / 10, SoundFile.create(mp3.getPath(), null, "mp3").getFrameCount(), 1);

		// Our own speech PCM round trip: WAV and MP3 keep the length too.
		String speech = new File(tmp.getRoot(), "speech.pcm").getPath();
		PcmUtils.write(speech, new short[16000]);
		AudioConverter.pcmToWav(speech, speech + ".wav", 16000, 16);
		assertEquals(16000, AudioConverter.decode(speech + ".wav", 16000).length);
		AudioConverter.pcmToMp3(speech, speech + ".mp3");
		int samples = AudioConverter.decode(speech + ".mp3", 16000).length;
		// MP3 decoding may add padding, so up to 1600 extra samples, 100 ms at 16 kHz, are
		// allowed.
		assertTrue("mp3 gave " + samples, samples >= 16000 && samples < 16000 + 1600);
	}
}
