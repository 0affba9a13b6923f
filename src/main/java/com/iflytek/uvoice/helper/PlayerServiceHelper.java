package com.iflytek.uvoice.helper;

import com.iflytek.musicplayer.PlayerService;

/**
 * Where the screens find the player: the PlayerService once it runs (the app starts it), else null.
 */
public final class PlayerServiceHelper {

	/**
	 * Volatile, so a service set on one thread is seen by all; null while none runs.
	 */
	private static volatile PlayerService service;

	private PlayerServiceHelper() {
	}

	public static PlayerService getService() {
		return service;
	}

	/** Set by the service as it starts and stops. */
	public static void setService(PlayerService running) {
		service = running;
	}
}
