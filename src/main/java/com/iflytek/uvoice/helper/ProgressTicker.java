package com.iflytek.uvoice.helper;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls its listener on the main thread every TICK_MS until stopped, to move a progress bar on
 * step by step.
 */
public class ProgressTicker implements Runnable {

	public interface Listener {
		/** One tick for the item at index; call ticker.stop() when done. */
		void onTick(int index, ProgressTicker ticker);
	}

	private static final long TICK_MS = 20;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Listener listener;
	private int index;

	public ProgressTicker(Listener listener) {
		this.listener = listener;
	}

	public void start(int index) {
		this.index = index;
		// Removes any pending tick, so a restart never runs two chains.
		handler.removeCallbacks(this);
		handler.postDelayed(this, TICK_MS);
	}

	public void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// The next tick is posted before the listener runs, so a stop() inside onTick removes it
		// and ends the chain.
		handler.postDelayed(this, TICK_MS);
		listener.onTick(index, this);
	}
}
