package com.iflytek.widget;

import android.content.Context;
import android.view.View;

import com.iflytek.controlview.dialog.AskDialog;
import com.uvoice.chinesepeiyin.R;

/**
 * Tells a user who is not VIP how many works with a VIP voice are still free, with a button to
 * become VIP and one to go on.
 */
public class FreeWorksDialog extends AskDialog {

	/**
	 * @param freeClick run after "免费使用" (may be null)
	 * @param vipClick run after "开通VIP"
	 */
	public FreeWorksDialog(Context context, final View.OnClickListener freeClick,
			final View.OnClickListener vipClick, int count) {
		// A count of 0 or less shows the "none" text instead of a number.
		super(context, context.getString(R.string.free_works_title),
				count > 0 ? context.getString(R.string.free_works_count, count)
						: context.getString(R.string.free_works_none),
				context.getString(R.string.free_works_vip), context.getString(R.string.free_works_use), true);
		// The positive button is "开通VIP" and the negative is "免费使用". The order matches the button
		// texts passed to super.
		bind(R.id.base_ask_positive, vipClick);
		bind(R.id.base_ask_negative, freeClick);
	}

	/**
	 * The dialog closes before the click runs, so a click that opens another page or dialog does
	 * so over a closed one. A null click only closes it.
	 */
	private void bind(int id, final View.OnClickListener click) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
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
