package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * Shows one child at a time (banner images). Once startAutoFlip() is called it shows the next
 * child every flip interval, wrapping round, with the in/out animations, while it is attached to a
 * window. It reports each page shown and each tap on a child to its FlipperListener.
 */
public class EnViewFlipper extends FrameLayout {

	private FlipperListener listener;
	private Animation inAnimation;
	private Animation outAnimation;
	private int flipInterval = 3000;
	private int current;
	private boolean autoFlipping;

	/**
	 * Reposts itself every interval. onDetachedFromWindow removes it, and onAttachedToWindow
	 * restarts it while autoFlipping stays true.
	 */
	private final Runnable flipper = new Runnable() {
		@Override
		public void run() {
			showNext();
			postDelayed(this, flipInterval);
		}
	};

	private final OnClickListener childClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				// The index is read at tap time, so it reflects children removed since.
				listener.onItemClick(v, indexOfChild(v));
			}
		}
	};

	public EnViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFlipperListener(FlipperListener listener) {
		this.listener = listener;
	}

	/**
	 * The animations of the page coming in: forward is used for the flips this view makes; the
	 * backward one (a flip to the previous page) is never needed here.
	 */
	public void setInAnimations(Context context, int forward, int backward) {
		inAnimation = AnimationUtils.loadAnimation(context, forward);
	}

	/** The animations of the page going out; see setInAnimations. */
	public void setOutAnimations(Context context, int forward, int backward) {
		outAnimation = AnimationUtils.loadAnimation(context, forward);
	}

	public void setFlipInterval(int ms) {
		flipInterval = ms;
	}

	public boolean isAutoFlipping() {
		return autoFlipping;
	}

	public void startAutoFlip() {
		autoFlipping = true;
		// Removing first keeps repeated calls from stacking runnables and flipping faster.
		removeCallbacks(flipper);
		postDelayed(flipper, flipInterval);
	}

	/** Shows the next child (the first after the last). */
	public void showNext() {
		int count = getChildCount();
		// With 0 or 1 child nothing flips and the listener is not told.
		if (count > 1) {
			show((current + 1) % count, true);
		}
	}

	private void show(int page, boolean animate) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Clears any running animation so a quick flip starts from a clean state.
			child.clearAnimation();
			if (i == page) {
				if (animate && inAnimation != null) {
					child.startAnimation(inAnimation);
				}
				child.setVisibility(VISIBLE);
			} else if (child.getVisibility() == VISIBLE) {
				// Only the page leaving plays the out animation. Any other visible child is simply
				// hidden.
				if (animate && i == current && outAnimation != null) {
					child.startAnimation(outAnimation);
				}
				child.setVisibility(GONE);
			}
		}
		current = page;
		if (listener != null) {
			// isBlank is true only with no children, and page is then 0.
			listener.onFlipped(page, getChildCount() == 0);
		}
	}

	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		child.setOnClickListener(childClick);
		// A child added is visible only if it lands at the current index.
		child.setVisibility(indexOfChild(child) == current ? VISIBLE : GONE);
	}

	@Override
	public void removeViewAt(int index) {
		super.removeViewAt(index);
		// Keeps the current page if it still exists, else goes to the first one, without
		// animation, and tells the listener.
		show(current < getChildCount() ? current : 0, false);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoFlipping) {
			startAutoFlip();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// autoFlipping is left set, so the view resumes flipping when attached again.
		removeCallbacks(flipper);
		super.onDetachedFromWindow();
	}
}
