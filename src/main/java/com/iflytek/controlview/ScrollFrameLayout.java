package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A block that the user drags sideways: its offset is its left margin, kept between a minimum and
 * a maximum. After a layout in which the offset or the bounds changed, the listener hears the new and old offsets
 * (and the raw left positions); a drag's end is told apart.
 */
public class ScrollFrameLayout extends FrameLayout {

	public interface OnLayoutListener {
		void onLayoutChanged(int offset, int oldOffset, int rawOffset, int oldRawOffset);

		void onMoveEnd();
	}

	private OnLayoutListener listener;
	/**
	 * No bounds by default. If min exceeds max, setOffset places the block at min.
	 */
	private int minLeftMargin = Integer.MIN_VALUE;
	private int maxLeftMargin = Integer.MAX_VALUE;
	/**
	 * MIN_VALUE means no layout yet, so the first report gives equal old and new offsets.
	 */
	private int lastOffset = Integer.MIN_VALUE;
	private int lastLeft;
	private float downX;
	private int downOffset;

	public ScrollFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLayoutListener(OnLayoutListener listener) {
		this.listener = listener;
	}

	/** A new bound applies at once: the block moves inside it. */
	public void setMinLeftMargin(int margin) {
		minLeftMargin = margin;
		setOffset(offset());
	}

	public void setMaxLeftMargin(int margin) {
		maxLeftMargin = margin;
		setOffset(offset());
	}

	/** Moves to an offset, kept within the margins. */
	public void setOffset(int offset) {
		// The parent must give margin layout params. setLayoutParams asks for a new layout, which
		// reports the move.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.leftMargin = Math.max(minLeftMargin, Math.min(maxLeftMargin, offset));
		setLayoutParams(lp);
	}

	public void moveLeft(int px) {
		// A left move lowers the offset. The clamp may stop it short.
		setOffset(offset() - px);
	}

	public void moveRight(int px) {
		setOffset(offset() + px);
	}

	private int offset() {
		return ((ViewGroup.MarginLayoutParams) getLayoutParams()).leftMargin;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		final int offset = offset();
		if ((changed || offset != lastOffset) && listener != null) {
			// On the first layout oldLeft is 0.
			final int old = lastOffset == Integer.MIN_VALUE ? offset : lastOffset;
			final int oldLeft = lastLeft;
			// Told after the layout pass, so the listener may change views itself.
			post(() -> listener.onLayoutChanged(offset, old, l, oldLeft));
		}
		// These are stored now, not when the posted report runs, so the next layout compares
		// against this one.
		lastOffset = offset;
		lastLeft = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Raw screen x is used because the view moves under the finger and its own x would
				// shift.
				downX = event.getRawX();
				downOffset = offset();
				// Claiming the down makes the later moves and the up come here.
				return true;
			case MotionEvent.ACTION_MOVE:
				setOffset(downOffset + (int) (event.getRawX() - downX));
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (listener != null) {
					// Told directly, while layout reports are posted, so it may arrive before the
					// last move's report.
					listener.onMoveEnd();
				}
				return true;
			default:
				return super.onTouchEvent(event);
		}
	}
}
