/*
 * Runs one text audit at a time. audit() cancels any pending request before posting a new one, and
 * onResult clears the field and passes the result and error type to the listener unchanged.
 */
package com.iflytek.uvoice.helper;

import android.content.Context;

import com.iflytek.controlview.dialog.AskDialog;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.http.request.CommAuditTextRequest;
import com.uvoice.chinesepeiyin.R;

/**
 * Sends a text to the server's sensitive-word audit and hands the answer (a CommAduitTextResult)
 * to the listener; shows the tip when a text is refused.
 */
public class TextAuditHelper implements RequestListener {

	public interface AuditListener {
		void onAuditResult(RequestResult result, int errorType);
	}

	private final Context context;
	private final AuditListener listener;
	/**
	 * This is non-null only while an audit is pending.
	 */
	private CommAuditTextRequest request;

	public TextAuditHelper(Context context, AuditListener listener) {
		this.context = context;
		this.listener = listener;
	}

	public void audit(String text) {
		// Cancelling first keeps an earlier request from running alongside the new one.
		cancel();
		request = new CommAuditTextRequest(this, text);
		request.postRequest(context);
	}

	public void cancel() {
		if (request != null) {
			request.cancel();
			request = null;
		}
	}

	public void showTipDialog(String title, String message) {
		// The dialog has a single acknowledge button; it only informs.
		AskDialog dialog = new AskDialog(context, title, message, context.getString(R.string.know_that), null, true);
		dialog.setSingleButton();
		dialog.show();
	}

	@Override
	public void onResult(RequestResult result, int errorType) {
		// The field is cleared before the listener runs, so a cancel() or audit() called from
		// inside the listener sees no pending request.
		request = null;
		listener.onAuditResult(result, errorType);
	}
}
