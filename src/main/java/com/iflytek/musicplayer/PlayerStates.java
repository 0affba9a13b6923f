package com.iflytek.musicplayer;

/**
 * The player's states, sent by name as the "playstate" extra of
 * com.iflytek.somusicbeta.playstatechanged.
 */
public final class PlayerStates {

	private PlayerStates() {
	}

	public enum PlayState {
		/** Nothing playing: not started, stopped, finished or failed. */
		IDLE,
		/** Loading or synthesising the first audio. */
		OPENING,
		/** Audio ready, output starting. */
		PREPARE,
		/**
		 * Also set again when buffering ends.
		 */
		PLAYING,
		/**
		 * Entered only from PLAYING; resume() goes back to PLAYING.
		 */
		PAUSED
	}
}
