package com.iflytek.ringdiyclient.commonlibrary.view.flipper;

import android.view.View;

/**
 * Hears an EnViewFlipper: the page now shown, and a tap on a page.
 */
public interface FlipperListener {

	/** currentPage is the index of the child now shown; isBlank is true when there is none. */
	void onFlipped(int currentPage, boolean isBlank);

	/** A tap on child imgIndex; true when it was handled. */
	boolean onItemClick(View view, int imgIndex);
}
