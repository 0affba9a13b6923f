package com.iflytek.controlview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A root layout that tells when its size changes and whether the soft keyboard is up: the
 * keyboard is taken as shown when the height falls more than a quarter below the tallest height
 * seen at this width.
 */
public class ResizeLayout extends RelativeLayout {

	public interface OnSizeChangedListener {
		void onSizeChanged(int width, int height, int oldWidth, int oldHeight, int keyboardHeight,
				boolean keyboardShown);
	}

	private OnSizeChangedListener listener;
	private int fullHeight;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A width change (such as rotation), including the first call with oldw 0, resets the full
		// height. Otherwise the tallest height is kept.
		fullHeight = w != oldw ? h : Math.max(fullHeight, h);
		int keyboard = fullHeight - h;
		if (listener != null) {
			// Example: full 1800 and now 1000 gives keyboard 800, shown since 800 > 1800 / 4 =
			// 450.
			listener.onSizeChanged(w, h, oldw, oldh, keyboard, keyboard > fullHeight / 4);
		}
	}
}
