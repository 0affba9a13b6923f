package com.iflytek.uvoice.res;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.base.utils.StringUtil;
import com.iflytek.controlview.dialog.AskDialog;
import com.uvoice.chinesepeiyin.R;

/**
 * The customer-service contacts (from strings), with a button that dials the service phone.
 */
public class CustomerServiceDialog extends AskDialog {

	/** note: a line shown above the contacts; none when empty. */
	public CustomerServiceDialog(final Context context, String note) {
		// Without a note, the message is the contacts alone, with no leading blank line.
		super(context, context.getString(R.string.customer_service_title),
				(StringUtil.isEmpty(note) ? "" : note + "\n") + context.getString(R.string.customer_service_contacts),
				context.getString(R.string.customer_service_call), context.getString(R.string.customer_service_close),
				true);
		setListener(new OnAskDlgListener() {
			@Override
			public void onPositiveBtnListener() {
				// ACTION_DIAL opens the dialer with the number filled in; nothing is dialled until
				// the user confirms.
				Intent dial = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + context.getString(R.string.customer_service_phone)));
				try {
					context.startActivity(dial);
				} catch (ActivityNotFoundException e) {
					// no phone app: the number stays readable in the dialog
				}
			}

			@Override
			public void onNegativeBtnListener() {
			}
		});
	}
}
