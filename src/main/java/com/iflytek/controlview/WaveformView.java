package com.iflytek.controlview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.controlview.sound.SoundFile;

/**
 * Draws a sound file's waveform, repeated a number of times, across the view between its left and
 * right padding, with a selected range and a playback line. Pixels and milliseconds map linearly
 * over the whole repeated wave. The listener hears of each redraw, so a caller can move the
 * playback line while something plays.
 */
public class WaveformView extends View {

	public interface Listener {
		void onWaveChanged();
	}

	public static class ListenerAdapter implements Listener {
		@Override
		public void onWaveChanged() {
		}
	}

	protected SoundFile soundFile;
	protected int repeatCount = 1;
	protected int drawStart = 0;
	/**
	 * Subclasses narrow drawStart and drawEnd. The defaults cover the whole view.
	 */
	protected int drawEnd = Integer.MAX_VALUE;
	protected int barGap;
	/**
	 * -1 for all three means no selection and no playback line.
	 */
	private int selStart = -1;
	private int selEnd = -1;
	private int playback = -1;
	private Listener listener;
	private final Paint wavePaint = new Paint();
	private final Paint selectedPaint = new Paint();
	private final Paint linePaint = new Paint();

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint.setColor(0xff9aa4b1);
		selectedPaint.setColor(0xff3fa9f5);
		linePaint.setColor(0xffff5a5a);
		linePaint.setStrokeWidth(2);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setSoundFile(SoundFile soundFile) {
		this.soundFile = soundFile;
		invalidate();
	}

	public void setRepeateCount(int count) {
		// Counts below 1 become 1.
		repeatCount = Math.max(1, count);
		invalidate();
	}

	/** Selected range in view pixels. */
	public void setSelection(int startPx, int endPx) {
		selStart = startPx;
		selEnd = endPx;
		invalidate();
	}

	/** Playback line at a view pixel; -1 hides it. */
	public void setPlayback(int px) {
		playback = px;
		invalidate();
	}

	public int getWaveStart() {
		return getPaddingLeft();
	}

	public int getWaveEnd() {
		return getWidth() - getPaddingRight();
	}

	/** Milliseconds at a distance in pixels from the wave start. */
	public int pxToMs(int px) {
		int width = getWaveEnd() - getWaveStart();
		// Example: a 2000 ms file repeated 3 times over 600 px is 6000 ms, so 150 px gives 1500
		// ms.
		return width <= 0 ? 0 : (int) (px * totalMs() / width);
	}

	/** Pixels from the wave start to a time in milliseconds. */
	public int msToPx(int ms) {
		long total = totalMs();
		// The long product keeps ms times width from overflowing an int.
		return total <= 0 ? 0 : (int) ((long) ms * (getWaveEnd() - getWaveStart()) / total);
	}

	private long totalMs() {
		return soundFile == null ? 0 : soundFile.getDurationMs() * repeatCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int start = getWaveStart();
		int width = getWaveEnd() - start;
		if (soundFile != null && soundFile.getFrameCount() > 0 && width > 0) {
			int[] gains = soundFile.getFrameGains();
			// Frames over all repeats. Pixels map across this whole count.
			long frames = (long) gains.length * repeatCount;
			float mid = getHeight() / 2f;
			for (int x = Math.max(start, drawStart); x < Math.min(start + width, drawEnd); x += 1 + barGap) {
				// The modulo folds a repeated frame back into the one file. With 100 frames, 2
				// repeats and 400 px, x - start = 300 gives 150 % 100 = 50.
				int gain = gains[(int) ((x - start) * frames / width % gains.length)];
				// A full level of 32768 reaches the top and bottom of the view.
				float h = mid * gain / 32768f;
				// The selection is half-open, [selStart, selEnd).
				canvas.drawLine(x, mid - h, x, mid + h, x >= selStart && x < selEnd ? selectedPaint : wavePaint);
			}
		}
		if (playback >= 0) {
			canvas.drawLine(playback, 0, playback, getHeight(), linePaint);
		}
		if (listener != null) {
			// Called on every draw, even with no sound file. A listener that invalidates here
			// draws again each frame.
			listener.onWaveChanged();
		}
	}
}
