package com.iflytek.uvoice.res.adapter;

import android.widget.TextView;

import com.iflytek.uvoice.helper.LabelViewHelper;

/**
 * The voices' list items: how a voice's label is shown.
 */
public class VirtualAnchorAdapter {

	/**
	 * Every label gets this one color, given as an ARGB int.
	 */
	private static final int LABEL_COLOR = 0xffff8a00;

	public static void showLabel(LabelViewHelper helper, String label, TextView view) {
		helper.setLabel(view, label, LABEL_COLOR);
	}
}
