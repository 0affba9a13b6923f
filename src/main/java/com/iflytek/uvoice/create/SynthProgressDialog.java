package com.iflytek.uvoice.create;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.chinesepeiyin.R;

/**
 * Shows how far the synthesis of a work has come; Back cancels it (the owner's cancel listener).
 */
public class SynthProgressDialog extends BaseDialog {

	private final ProgressBar bar;
	private final TextView text;

	/** @param message shown above the bar; empty for the default text */
	public SynthProgressDialog(Context context, String message) {
		super(context, 0);
		// Outside taps do nothing. Back still cancels.
		setCanceledOnTouchOutside(false);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.drawable.base_dialog_bg);
		root.setPadding(40, 30, 40, 30);
		text = new TextView(context);
		// A null or empty message shows the progress text at 0.
		text.setText(message == null || message.isEmpty() ? context.getString(R.string.synth_progress, 0) : message);
		bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Max 100 makes the progress a percentage.
		bar.setMax(100);
		root.addView(text);
		root.addView(bar);
		setContentView(root);
	}

	/** @param progress 0..100 */
	public void setProgress(int progress) {
		bar.setProgress(progress);
		// The first update replaces a custom message with the progress text.
		text.setText(getContext().getString(R.string.synth_progress, progress));
	}
}
