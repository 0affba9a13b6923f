/*
 * A dialog built in code with a value label, a seek bar and an OK button. A SeekBar counts from 0,
 * so the speed is shifted by the range's minimum: progress = speed − min and speed = progress +
 * min. The label follows the bar as it moves, and OK dismisses the dialog and reports the speed.
 */
package com.iflytek.uvoice.create;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.controlview.dialog.BaseDialog;
import com.uvoice.chinesepeiyin.R;

/**
 * Sets the speaking speed: -200..200 for the cloud voices, 30..70 for the local engine. "确定"
 * hands the new speed to the listener.
 */
public class SeekBarDialog extends BaseDialog {

	public interface OnSpeedChangeListener {
		void onSpeedChanged(int newSpeed);
	}

	/** @param speed the current speed; outside the range (e.g. not yet known) the middle is taken */
	public SeekBarDialog(Context context, int speed, boolean offlineRange, final OnSpeedChangeListener listener) {
		super(context, 0);
		final int min = offlineRange ? 30 : -200;
		int max = offlineRange ? 70 : 200;
		// An out-of-range speed becomes the middle: (−200+200)/2 = 0 for the cloud voices and
		// (30+70)/2 = 50 for the local engine.
		if (speed < min || speed > max) {
			speed = (min + max) / 2;
		}
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundResource(R.drawable.base_dialog_bg);
		root.setPadding(40, 30, 40, 20);
		final TextView value = new TextView(context);
		value.setGravity(Gravity.CENTER);
		final SeekBar bar = new SeekBar(context);
		// For the cloud range the bar runs 0..400, so speed 0 sits at progress 200.
		bar.setMax(max - min);
		bar.setProgress(speed - min);
		value.setText(context.getString(R.string.create_speed_value, speed));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Shows the shifted value. For example, progress 250 on the cloud range reads as
				// speed 50.
				value.setText(getContext().getString(R.string.create_speed_value, progress + min));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		Button ok = new Button(context);
		ok.setText(R.string.base_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the listener hears the speed. The listener must not be
				// null, because it is called without a check.
				dismiss();
				listener.onSpeedChanged(bar.getProgress() + min);
			}
		});
		root.addView(value);
		root.addView(bar);
		root.addView(ok);
		setContentView(root);
	}
}
