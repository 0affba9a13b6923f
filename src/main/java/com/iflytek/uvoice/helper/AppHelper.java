package com.iflytek.uvoice.helper;

import com.iflytek.audiomix.AudioMixer;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.uvoice.UVoiceApplication;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App-wide work: a background thread pool (also for mixing), and the record of the works
 * synthesised.
 */
public final class AppHelper {

	/**
	 * A cached pool reuses idle threads and adds threads as tasks arrive; daemon threads never
	 * hold the process open.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "app-helper");
		t.setDaemon(true);
		return t;
	});

	private AppHelper() {
	}

	public static void runInBackground(Runnable task) {
		POOL.execute(task);
	}

	/** Runs the mix off the UI thread; its callback tells the end. */
	public static void startMix(AudioMixer mixer) {
		runInBackground(mixer);
	}

	/** Records a work synthesised with the voice at the speed, which becomes the voice's speed. */
	public static void countSynth(Speaker speaker, int rate) {
		// Saved first, so the next getSpeakerRate for this voice returns this speed.
		CacheHelper.saveSpeakerRate(speaker, rate);
		HashMap<String, String> map = new HashMap<>();
		map.put("sp_id", speaker.speaker_no);
		map.put("sp_val", String.valueOf(rate));
		StatisticsHelper.onEvent(UVoiceApplication.getAppContext(), "synth_count", map);
	}
}
