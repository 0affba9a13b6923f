/*
 * Converts density-independent pixels to screen pixels.
 */
package com.iflytek.base.utils;

import android.content.Context;

public final class DensityUtils {

	private DensityUtils() {
	}

	/** dp to whole pixels, rounded. */
	public static int dp2px(float dp, Context context) {
		// Adding 0.5 before truncation rounds positive values: 3 dp at density 1.5 is 4.5, which
		// becomes 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
