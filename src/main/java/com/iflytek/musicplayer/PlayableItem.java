package com.iflytek.musicplayer;

import android.content.Context;

import java.io.IOException;

/**
 * Something the PlayerService plays. Two items are the same when they are of one kind and play
 * the same audio.
 */
public abstract class PlayableItem {

	public boolean isSame(PlayableItem other) {
		// Classes are compared exactly, so a subclass never equals its parent, even with equal
		// keys.
		return other != null && other.getClass() == getClass() && key().equals(other.key());
	}

	/** What the audio is made from; equal keys play equal audio. */
	abstract String key();

	/** Opens the audio; may take long (decoding, network). */
	abstract Source open(Context context) throws IOException;

	/** Audio as the player reads it: 16 kHz mono 16-bit samples. */
	abstract static class Source {

		/** Fills buf; the count read, 0 when nothing is ready yet, -1 at the end. */
		abstract int read(short[] buf) throws IOException;

		/** Moves to a time in ms, or to a percent of the item. */
		abstract void seek(int pos, boolean percent);

		abstract int positionMs();

		/** Length in ms, 0 when not known. */
		int durationMs() {
			return 0;
		}

		/** The sentence being read, -1 when the item has none. */
		int index() {
			return -1;
		}

		/** True once all audio has been made (a synthesised stream has ended). */
		boolean complete() {
			return true;
		}

		void close() {
		}
	}

	/** A whole clip held in memory. */
	static class PcmSource extends Source {

		private final short[] data;
		private int pos;

		PcmSource(short[] data) {
			this.data = data;
		}

		@Override
		int read(short[] buf) {
			// n <= 0 means the end has been reached; from then on every read gives -1.
			int n = Math.min(buf.length, data.length - pos);
			if (n <= 0) {
				return -1;
			}
			System.arraycopy(data, pos, buf, 0, n);
			pos += n;
			return n;
		}

		@Override
		void seek(int pos, boolean percent) {
			// 16 samples a millisecond at 16 kHz mono: 1500 ms is sample 24000, and 50 percent of
			// 32000 samples is 16000. The long math cannot overflow; the result is clamped to the
			// clip.
			long at = percent ? (long) data.length * pos / 100 : (long) pos * 16;
			this.pos = (int) Math.max(0, Math.min(data.length, at));
		}

		@Override
		int positionMs() {
			// Whole milliseconds: sample 24015 gives 1500.
			return pos / 16;
		}

		@Override
		int durationMs() {
			return data.length / 16;
		}
	}
}
