/*
 * Sends debug messages to the Android log.
 */
package com.iflytek.base.utils.log;

import android.util.Log;

public final class Logger {

	private Logger() {
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}
}
