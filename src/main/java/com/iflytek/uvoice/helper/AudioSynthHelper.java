package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.base.audio.AudioConverter;
import com.iflytek.base.common.StorageManager;
import com.iflytek.base.utils.FileUtils;
import com.iflytek.base.utils.Md5Utils;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.ffmpeg.FFMPEGCoder;
import com.iflytek.musicplayer.TextSegment;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.http.request.TtsSynthRequest;
import com.iflytek.uvoice.http.result.TtsSynthResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Makes a work's files: the whole text's speech as PCM (16 kHz mono 16-bit) and MP3, and the
 * background music's MP3 (fetched when missing) and PCM (converted once, in the temp folder under
 * the MD5 of the MP3's path, where the advanced setup looks for it). The speech comes from the
 * local engine for local voices or when the server cannot synthesise, else from the synth server
 * sentence by sentence. The listener hears progress (0..100) and the end on any thread, and
 * nothing after cancel().
 */
public class AudioSynthHelper {

	public interface SynthListener {
		void onSynthComplete(String ttsMp3Path, String ttsPcmPath, String bgMp3Path, String bgPcmPath);

		/** code: ERROR_BG_MUSIC, ERROR_SYNTH or ERROR_NETWORK. */
		void onSynthError(int code);

		void onSynthProgress(int progress);
	}

	public static final int ERROR_BG_MUSIC = 1;
	public static final int ERROR_SYNTH = 2;
	public static final int ERROR_NETWORK = 3;

	private final Context context;
	private final SynthInfo synthInfo;
	private final BgMusic bgMusic;
	private final SynthListener listener;
	private final StreamSynthParams params;
	private volatile boolean cancelled;
	private TtsSynthRequest request;
	private ArrayList<TextSegment> segments;
	private String pcmPath;
	private String mp3Path;

	public AudioSynthHelper(Context context, SynthInfo synthInfo, BgMusic bgMusic, SynthListener listener) {
		this.context = context.getApplicationContext();
		this.synthInfo = synthInfo;
		this.bgMusic = bgMusic;
		this.listener = listener;
		params = new StreamSynthParams(context);
		params.setSynthInfo(synthInfo);
	}

	public void start(boolean unsupportUVoice) {
		// The files are cacheFilePath plus .pcm and .mp3, or else the MD5 of the text in the synth
		// cache folder.
		String base = synthInfo.cacheFilePath != null ? synthInfo.cacheFilePath
				: StorageManager.getInstance().getSynthCacheDir(context) + Md5Utils.md5(synthInfo.speaking_text);
		pcmPath = base + ".pcm";
		mp3Path = base + ".mp3";
		listener.onSynthProgress(0);
		// Both files present means an earlier run completed, so only finish() runs, and it skips
		// the encoding.
		if (FileUtils.exists(mp3Path) && FileUtils.exists(pcmPath)) {
			background(this::finish);
		} else if (unsupportUVoice || "local".equals(synthInfo.engineType)) {
			background(this::synthLocally);
		} else {
			// Server sentences are appended to the PCM, so an earlier partial file is removed
			// first.
			FileUtils.delete(pcmPath);
			segments = TextSegmentHelper.split(synthInfo.speaking_text);
			requestSegment(0);
		}
	}

	public void cancel() {
		// Set before the request is cancelled; requestSegment, fail and finish check it, so the
		// listener hears nothing more.
		cancelled = true;
		if (request != null) {
			request.cancel();
		}
	}

	private void synthLocally() {
		SpeechSynthesizer engine = SpeechSynthesizer.createSynthesizer(context);
		engine.setParameter("engine_type", synthInfo.engineType);
		engine.setParameter("voice_name", synthInfo.speaker_mscname);
		engine.setParameter("speed", synthInfo.speaking_rate);
		engine.setParameter("tts_res_path", synthInfo.ttsResPath);
		// A nonzero result from the engine counts as a failed synthesis.
		if (engine.synthesizeToUri(synthInfo.speaking_text, pcmPath) != 0) {
			fail(ERROR_SYNTH);
			return;
		}
		finish();
	}

	/** Asks the server for sentence i; its answer (on the UI thread) is appended and asks for the next. */
	private void requestSegment(final int i) {
		if (cancelled) {
			return;
		}
		if (i >= segments.size()) {
			background(this::finish);
			return;
		}
		// Blank sentences are skipped without a request and report no progress.
		if (segments.get(i).playText.trim().isEmpty()) {
			requestSegment(i + 1);
			return;
		}
		request = new TtsSynthRequest(new RequestListener() {
			@Override
			public void onResult(RequestResult result, int errorType) {
				// Any error type but 0 ends the whole work.
				if (errorType != 0) {
					fail(ERROR_NETWORK);
					return;
				}
				// Append mode joins the sentences in order, since each is asked for only after the
				// one before it is written.
				try (OutputStream out = new FileOutputStream(pcmPath, true)) {
					out.write(StreamSynthParams.audioOf((TtsSynthResult) result));
				} catch (IOException e) {
					fail(ERROR_SYNTH);
					return;
				}
				if (!cancelled) {
					// The server part fills 0..80, and finish reports 100. With 3 sentences this
					// gives 26, 53 and 80.
					listener.onSynthProgress(80 * (i + 1) / segments.size());
				}
				requestSegment(i + 1);
			}
		}, params, segments.get(i).playText);
		request.postRequest(context);
	}

	/** Encodes the MP3 and readies the music, then reports the four files. */
	private void finish() {
		try {
			if (!FileUtils.exists(mp3Path)) {
				// The encoder writes to .part and the result is renamed, so an interrupted encode
				// never leaves an MP3 that exists() takes as done.
				AudioConverter.pcmToMp3(pcmPath, mp3Path + ".part");
				new File(mp3Path + ".part").renameTo(new File(mp3Path));
			}
		} catch (IOException e) {
			fail(ERROR_SYNTH);
			return;
		}
		String bgMp3 = null;
		String bgPcm = null;
		if (bgMusic != null) {
			bgMp3 = bgMusic.getFilePath();
			// Music with no file path can be neither fetched nor converted.
			if (bgMp3 == null) {
				fail(ERROR_BG_MUSIC);
				return;
			}
			try {
				// With no audio_url nothing is fetched, and the conversion below then works on
				// whatever is at bgMp3.
				if (!FileUtils.exists(bgMp3) && bgMusic.audio_url != null) {
					AudioConverter.download(bgMusic.audio_url, new File(bgMp3));
				}
			} catch (IOException e) {
				fail(ERROR_BG_MUSIC);
				return;
			}
			// Named by the MD5 of the MP3 path and kept across works, so each music file is
			// converted once.
			bgPcm = StorageManager.getInstance().getTempDir() + Md5Utils.md5(bgMp3);
			// Gives raw 16 kHz mono signed 16-bit little-endian PCM, the same format as the
			// speech.
			if (!FileUtils.exists(bgPcm) && FFMPEGCoder.ffmpegcore(13, new String[] {"ffmpeg", "-y", "-i", bgMp3,
					"-ar", "16k", "-ac", "1", "-acodec", "pcm_s16le", "-f", "s16le", bgPcm}) != 0) {
				fail(ERROR_BG_MUSIC);
				return;
			}
		}
		if (!cancelled) {
			listener.onSynthProgress(100);
			listener.onSynthComplete(mp3Path, pcmPath, bgMp3, bgPcm);
		}
	}

	private void fail(int code) {
		// Reports only once: setting cancelled silences later failures and finish().
		if (!cancelled) {
			cancelled = true;
			listener.onSynthError(code);
		}
	}

	/**
	 * Every call starts a new daemon thread.
	 */
	private static void background(Runnable r) {
		Thread t = new Thread(r, "synth");
		t.setDaemon(true);
		t.start();
	}
}
