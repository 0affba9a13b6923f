package com.iflytek.widget;

import android.content.Context;
import android.view.View;

import com.iflytek.controlview.dialog.AskDialog;
import com.uvoice.chinesepeiyin.R;

/**
 * Offers to set the new ring work as the phone's ring; "设置彩铃" closes it and calls the listener.
 */
public class SetRingDialog extends AskDialog {

	public SetRingDialog(Context context, final View.OnClickListener listener) {
		super(context, context.getString(R.string.works_set_ring), context.getString(R.string.works_set_ring_ask),
				context.getString(R.string.works_set_ring), null, true);
		final View positive = findViewById(R.id.base_ask_positive);
		// "设置彩铃" reports itself as the clicked view. The negative button does nothing beyond the
		// dialog's own handling.
		setListener(new OnAskDlgListener() {
			@Override
			public void onPositiveBtnListener() {
				listener.onClick(positive);
			}

			@Override
			public void onNegativeBtnListener() {
			}
		});
	}
}
