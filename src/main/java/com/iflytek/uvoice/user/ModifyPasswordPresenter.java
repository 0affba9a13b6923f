/*
 * Builds the form from a layout. Submitting checks both fields, disables the button and posts one
 * request. onResult re-enables the button, shows the outcome as a toast and closes the screen on
 * success.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.iflytek.base.utils.StringUtil;
import com.iflytek.base.utils.ToastUtils;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;
import com.iflytek.net.base.RequestResult;
import com.iflytek.uvoice.http.request.user.UserPwdModifyRequest;
import com.uvoice.chinesepeiyin.R;

/**
 * The change-password form of the signed-in user: the server checks the old password and changes
 * it, and its answer is shown as a toast; the screen closes when the change succeeded.
 */
public class ModifyPasswordPresenter extends BaseTitlePresenter implements RequestListener {

	private EditText oldPassword;
	private EditText newPassword;
	/**
	 * Disabled while a request is out, so a second tap cannot send a second change.
	 */
	private View submit;

	public ModifyPasswordPresenter(Activity activity) {
		super(activity);
	}

	@Override
	protected View createView() {
		View view = LayoutInflater.from(activity).inflate(R.layout.modify_password_layout, null);
		oldPassword = (EditText) view.findViewById(R.id.old_password);
		newPassword = (EditText) view.findViewById(R.id.new_password);
		submit = view.findViewById(R.id.modify_password_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return view;
	}

	@Override
	public CharSequence getTitle() {
		return activity.getString(R.string.modify_password_title);
	}

	private void submit() {
		String oldText = oldPassword.getText().toString();
		String newText = newPassword.getText().toString();
		// The old field is checked first, so with both empty only its prompt shows; nothing is
		// sent until StringUtil.isEmpty passes for both.
		if (StringUtil.isEmpty(oldText)) {
			ToastUtils.showToast(activity, activity.getString(R.string.modify_password_old));
		} else if (StringUtil.isEmpty(newText)) {
			ToastUtils.showToast(activity, activity.getString(R.string.modify_password_new));
		} else {
			submit.setEnabled(false);
			new UserPwdModifyRequest(this, oldText, newText).postRequest(activity);
		}
	}

	@Override
	public void onResult(RequestResult result, int errorType) {
		// Re-enabled on every answer, failed ones included, so the user can try again.
		submit.setEnabled(true);
		// errorType 1 and 2 show the network and timeout messages; any other value is read as a
		// server answer.
		if (errorType == 1) {
			ToastUtils.showToast(activity, activity.getString(R.string.network_exception_retry_later));
		} else if (errorType == 2) {
			ToastUtils.showToast(activity, activity.getString(R.string.network_timeout));
		} else {
			BaseResult answer = (BaseResult) result;
			// The server's message is shown for success and refusal alike.
			ToastUtils.showToast(activity, answer.getMessage());
			if (answer.requestSuccess()) {
				// Only a successful change closes the screen; after a refusal the fields keep
				// their text.
				activity.finish();
			}
		}
	}
}
