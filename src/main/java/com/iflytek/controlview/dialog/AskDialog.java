/*
 * The dialog is built from base_ask_dialog with dialog id 0, and each text view is filled through
 * setText. The title and message have no fallback, so they are hidden when empty. The buttons
 * always get a label. Each button click dismisses the dialog first and then calls the listener, if
 * one is set.
 */
package com.iflytek.controlview.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.uvoice.chinesepeiyin.R;

/**
 * A yes/no question. An empty title or message is not shown; empty button labels fall back to
 * "确定" / "取消". Either button closes the dialog and then tells the listener.
 */
public class AskDialog extends BaseDialog {

	public interface OnAskDlgListener {
		void onPositiveBtnListener();

		void onNegativeBtnListener();
	}

	private final TextView negativeButton;
	private OnAskDlgListener listener;

	public AskDialog(Context context, String title, String message, boolean cancelable) {
		this(context, title, message, null, null, cancelable);
	}

	public AskDialog(Context context, String title, String message, String positiveLabel,
			String negativeLabel, boolean cancelable) {
		super(context, 0);
		setContentView(R.layout.base_ask_dialog);
		setCancelable(cancelable);
		setText(R.id.base_ask_title, title, null);
		setText(R.id.base_ask_message, message, null);
		TextView positive = setText(R.id.base_ask_positive, positiveLabel, context.getString(R.string.base_ok));
		// The negative button is kept in a field so that setSingleButton can hide it later.
		negativeButton = setText(R.id.base_ask_negative, negativeLabel, context.getString(R.string.base_cancel));
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is already dismissed by the time the listener runs.
				dismiss();
				if (listener != null) {
					listener.onPositiveBtnListener();
				}
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onNegativeBtnListener();
				}
			}
		});
	}

	public void setListener(OnAskDlgListener listener) {
		this.listener = listener;
	}

	/** Leaves only the positive button. */
	public void setSingleButton() {
		negativeButton.setVisibility(View.GONE);
	}

	/**
	 * Null or empty text takes the fallback, and a view left with null is hidden. For example, a
	 * title of "" becomes null and the title is hidden, while a null positive label shows the
	 * base_ok string.
	 */
	private TextView setText(int id, String text, String fallback) {
		TextView view = (TextView) findViewById(id);
		if (TextUtils.isEmpty(text)) {
			text = fallback;
		}
		if (text == null) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(text);
		}
		return view;
	}
}
