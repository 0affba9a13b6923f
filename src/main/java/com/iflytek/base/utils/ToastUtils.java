package com.iflytek.base.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

	private ToastUtils() {
	}

	/** Shows text for the given Toast duration; does nothing without a context or text. */
	public static void show(Context context, String text, int duration) {
		// Silently ignores a missing context or text, so callers may pass one from a detached
		// screen.
		if (context == null || text == null) {
			return;
		}
		// duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		Toast.makeText(context, text, duration).show();
	}

	public static void showToast(Context context, String text) {
		show(context, text, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, String text) {
		show(context, text, Toast.LENGTH_LONG);
	}
}
