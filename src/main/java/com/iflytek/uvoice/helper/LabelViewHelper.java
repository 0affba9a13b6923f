package com.iflytek.uvoice.helper;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.iflytek.base.utils.DensityUtils;

/**
 * Shows a short label (such as "VIP免费") in a rounded frame of the label's colour.
 */
public class LabelViewHelper {

	private final int radius;
	private final int stroke;

	public LabelViewHelper(Context context) {
		radius = DensityUtils.dp2px(3, context);
		// At least 1 px, so the frame never vanishes where 0.5 dp comes to less than a pixel.
		stroke = Math.max(1, DensityUtils.dp2px(0.5f, context));
	}

	public void setLabel(TextView view, String text, int color) {
		// Each call makes a new drawable, so no two labels share a frame or its colour.
		GradientDrawable frame = new GradientDrawable();
		frame.setCornerRadius(radius);
		frame.setStroke(stroke, color);
		view.setBackground(frame);
		view.setTextColor(color);
		view.setText(text);
	}
}
