/*
 * Feedback page built by an anonymous MinePagePresenter: a multi-line edit box, a submit button
 * that sends a FeedbackRequest, and an onAnswer that closes the page.
 */
package com.iflytek.uvoice.user.settings;

import android.widget.EditText;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.http.request.user.FeedbackRequest;
import com.iflytek.uvoice.user.MinePagePresenter;
import com.uvoice.chinesepeiyin.R;

/**
 * Sends the user's feedback text to the server; ends with RESULT_OK once the server has it.
 */
public class FeedbackActivity extends BaseTitleActivity {

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new MinePagePresenter(this, R.string.settings_feedback) {
			@Override
			protected void onCreateContent() {
				final EditText text = addEdit(R.string.feedback_hint);
				text.setMinLines(4);
				addButton(getString(R.string.mine_submit), v -> {
					// The text is trimmed, so input of only spaces counts as empty and gets a
					// toast instead of a request.
					String feedback = text.getText().toString().trim();
					if (feedback.isEmpty()) {
						toast(getString(R.string.feedback_empty));
					} else {
						send(new FeedbackRequest(this, feedback));
					}
				});
			}

			@Override
			protected void onAnswer(BaseResult result) {
				// The result is set before finish so that the calling activity receives RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}
		};
	}
}
