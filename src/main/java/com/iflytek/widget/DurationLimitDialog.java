package com.iflytek.widget;

import android.content.Context;
import android.view.View;

import com.iflytek.controlview.dialog.AskDialog;
import com.uvoice.chinesepeiyin.R;

/**
 * Tells that a ring is longer than its scene allows.
 */
public class DurationLimitDialog extends AskDialog {

	/** @param click run after the button (may be null) */
	public DurationLimitDialog(Context context, long durationMs, int maxTimeSec, final View.OnClickListener click) {
		// The length is rounded up to whole seconds, so a ring just over the limit never reads as
		// equal to it. For example, 30001 ms shows as 31 s.
		super(context, null, context.getString(R.string.ring_too_long, (durationMs + 999) / 1000, maxTimeSec),
				context.getString(R.string.know_that), null, true);
		setSingleButton();
		// This listener replaces the default one. It closes the dialog first and then runs click;
		// a null click only closes it.
		findViewById(R.id.base_ask_positive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (click != null) {
					click.onClick(v);
				}
			}
		});
	}
}
