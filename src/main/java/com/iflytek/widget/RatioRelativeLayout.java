/*
 * RelativeLayout that, once given a positive ratio, forces its height to the measured width
 * divided by that ratio.
 */
package com.iflytek.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose height follows its width: height = width / ratio (when ratio > 0).
 */
public class RatioRelativeLayout extends RelativeLayout {

	/**
	 * 0 by default, which leaves measuring to RelativeLayout unchanged.
	 */
	private float ratio;

	public RatioRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio > 0) {
			// A width of 300 with a ratio of 1.5 gives a height of 200; the cast drops any
			// fraction.
			int height = (int) (View.MeasureSpec.getSize(widthMeasureSpec) / ratio);
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
