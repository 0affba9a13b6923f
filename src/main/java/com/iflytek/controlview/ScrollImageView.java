/*
 * A playback marker whose position is its left margin. setProgress clamps the percent to 0..100
 * and turns it into a margin inside the bounds, and changing either bound moves the marker to the
 * stored percent again. A drag works the other way: it clamps the margin to the bounds, works the
 * percent out from that margin and reports it with fromUser true. setProgress itself tells the
 * listener nothing.
 */
package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A playback marker that stands at a percent (0..100) between a minimum and a maximum left
 * margin; the user may drag it, and the listener hears the percent while dragging and the drop.
 */
public class ScrollImageView extends ImageView {

	public interface OnSeekChangeListener {
		void onSeekFinished();

		void onSeekChanged(int progress, boolean fromUser);
	}

	private OnSeekChangeListener listener;
	private int minLeftMargin;
	private int maxLeftMargin;
	private int progress;
	private boolean dragging;
	private float downX;
	private int downMargin;

	public ScrollImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekChangeListener(OnSeekChangeListener listener) {
		this.listener = listener;
	}

	public boolean isDragging() {
		return dragging;
	}

	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		// For example, min 100, max 300 and progress 25 give 100 + 200 * 25 / 100 = 150.
		place(minLeftMargin + (maxLeftMargin - minLeftMargin) * this.progress / 100);
	}

	public void setMinLeftMargin(int margin) {
		minLeftMargin = margin;
		setProgress(progress);
	}

	public void setMaxLeftMargin(int margin) {
		maxLeftMargin = margin;
		setProgress(progress);
	}

	private void place(int margin) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		// Without layout params the marker is not moved, and an unchanged margin skips the
		// relayout.
		if (lp != null && lp.leftMargin != margin) {
			lp.leftMargin = margin;
			setLayoutParams(lp);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				dragging = true;
				downX = event.getRawX();
				// The drag is measured in raw screen x from the margin at touch down, because the
				// view moves under the finger.
				downMargin = ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;
				return true;
			case MotionEvent.ACTION_MOVE:
				int margin = downMargin + (int) (event.getRawX() - downX);
				margin = Math.max(minLeftMargin, Math.min(maxLeftMargin, margin));
				int span = maxLeftMargin - minLeftMargin;
				// For example, min 100, max 300 and margin 250 give 150 * 100 / 200 = 75. An empty
				// span gives 0, so there is no division by zero.
				progress = span > 0 ? (margin - minLeftMargin) * 100 / span : 0;
				place(margin);
				if (listener != null) {
					listener.onSeekChanged(progress, true);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (listener != null) {
					listener.onSeekFinished();
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
