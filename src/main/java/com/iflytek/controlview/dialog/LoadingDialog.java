package com.iflytek.controlview.dialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.uvoice.chinesepeiyin.R;

/**
 * The "loading" dialog of the base activity and fragment. With a positive timeout it closes
 * itself after that many milliseconds and then reports the timeout.
 */
public class LoadingDialog extends BaseDialog {

	public interface OnTimeoutListener {
		void onDialogTimeout(BaseDialog dialog, int dialogId);
	}

	private final int timeoutMs;
	private final OnTimeoutListener timeoutListener;
	/**
	 * Main looper, so the timeout runs on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable timeoutTask = new Runnable() {
		@Override
		public void run() {
			// The dialog may have been closed by another way since; then no timeout is reported.
			if (isShowing()) {
				dismiss();
				if (timeoutListener != null) {
					timeoutListener.onDialogTimeout(LoadingDialog.this, getDialogId());
				}
			}
		}
	};

	/** @param timeoutMs 0 or less: no timeout */
	public LoadingDialog(Context context, int dialogId, int timeoutMs, OnTimeoutListener listener) {
		super(context, dialogId);
		this.timeoutMs = timeoutMs;
		this.timeoutListener = listener;
		setContentView(R.layout.base_loading_dialog);
		// Taps outside do not close it, but Back still can unless it is made not cancelable.
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void show() {
		super.show();
		// Showing again restarts the timer rather than adding a second one.
		handler.removeCallbacks(timeoutTask);
		if (timeoutMs > 0) {
			handler.postDelayed(timeoutTask, timeoutMs);
		}
	}

	@Override
	public void dismiss() {
		// Dialog.cancel ends in dismiss, so every way of closing clears the timer.
		handler.removeCallbacks(timeoutTask);
		super.dismiss();
	}
}
