package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A waveform that only shows: it takes no touches, and draws within a pixel range with a gap
 * between its bars.
 */
public class NoTouchWaveformView extends WaveformView {

	public NoTouchWaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Draws only between these view pixels. */
	public void setDisplayRange(int start, int end) {
		// No order check. If start is not below end, no bars are drawn, though the playback line
		// still is.
		drawStart = start;
		drawEnd = end;
		invalidate();
	}

	/** Pixels left blank between bars; 0 draws a solid wave. */
	public void setInterval(int px) {
		// Each bar step is 1 + gap pixels, so a gap of 2 draws every third pixel.
		barGap = Math.max(0, px);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are not consumed, so they reach the views beneath.
		return false;
	}
}
