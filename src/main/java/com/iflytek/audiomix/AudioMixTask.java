package com.iflytek.audiomix;

import java.io.IOException;

/**
 * A mixing job, run off the UI thread (it is a Runnable). The callback hears progress and then
 * either onComplete or onError, both with the status the task ended in, STATUS_FINISHED; nothing
 * is heard after release().
 */
public abstract class AudioMixTask implements Runnable {

	/**
	 * Both run() and progress() call these on the thread that runs the task, so a listener that
	 * touches the UI must hand over to the UI thread itself.
	 */
	public interface Callback {
		/** progress 0..100; status: the task's status; doneMs: milliseconds of output done. */
		void onProgress(int progress, int status, int doneMs);

		/** code: ERROR_READ, ERROR_WRITE or ERROR_FORMAT. */
		void onError(int code, int status);

		void onComplete(String finalOutput, int status);
	}

	public static final int STATUS_IDLE = 0;
	public static final int STATUS_STARTED = 1;
	public static final int STATUS_READING = 2;
	public static final int STATUS_MIXING = 3;
	public static final int STATUS_WRITING = 4;
	public static final int STATUS_RELEASED = 5;
	public static final int STATUS_FINISHED = 6;

	public static final int ERROR_READ = 1;
	public static final int ERROR_WRITE = 2;
	public static final int ERROR_FORMAT = 3;

	/** Why a task failed. */
	protected static class MixException extends IOException {
		/**
		 * One of ERROR_READ, ERROR_WRITE or ERROR_FORMAT; passed unchanged to onError.
		 */
		final int code;

		public MixException(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final Callback callback;
	/**
	 * Volatile because release() and the callbacks read it from threads other than the one running
	 * mix().
	 */
	protected volatile int status = STATUS_IDLE;
	private volatile boolean released;

	protected AudioMixTask(Callback callback) {
		this.callback = callback;
	}

	/** Does the work; returns the output's path. */
	protected abstract String mix() throws MixException;

	@Override
	public final void run() {
		status = STATUS_STARTED;
		try {
			String output = mix();
			// A task released while mix() ran ends without any callback, even if mix() returned an
			// output.
			if (!released) {
				status = STATUS_FINISHED;
				callback.onComplete(output, status);
			}
		} catch (MixException e) {
			if (!released) {
				status = STATUS_FINISHED;
				callback.onError(e.code, status);
			}
		}
	}

	/** Stops the task; its callback hears no more. */
	public void release() {
		released = true;
		status = STATUS_RELEASED;
	}

	protected boolean released() {
		return released;
	}

	/**
	 * For subclasses to call from mix(); it reports the current status and is dropped once
	 * released.
	 */
	protected void progress(int progress, int doneMs) {
		if (!released()) {
			callback.onProgress(progress, status, doneMs);
		}
	}
}
