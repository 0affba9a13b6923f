/*
 * Reads the current display width, with each call taking a fresh snapshot.
 */
package com.iflytek.base.common;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size of the screen in pixels.
 */
public final class ScreenInfo {

	public final int width;

	private ScreenInfo(DisplayMetrics metrics) {
		width = metrics.widthPixels;
	}

	public static ScreenInfo getInstance(Context context) {
		return new ScreenInfo(context.getResources().getDisplayMetrics());
	}
}
