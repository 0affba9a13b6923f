package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.http.request.user.UserLoginRequest;
import com.iflytek.uvoice.http.result.user.User_loginResult;
import com.uvoice.chinesepeiyin.R;

/**
 * Sign-in with a phone number and password; a number the server does not know yet becomes a new
 * account. Ends with RESULT_OK once signed in ("fromtype", the entry that asked, is not needed).
 */
public class LoginActivity extends BaseTitleActivity {

	/** After a sign-in that made a new account: opens the account page, where the name is set. */
	public static void startRedirect(Activity activity) {
		// Opens the account page without finishing the calling activity.
		activity.startActivity(new Intent(activity, UserAccountEditActivity.class));
	}

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new MinePagePresenter(this, R.string.login_title) {
			@Override
			protected void onCreateContent() {
				final EditText phone = addEdit(R.string.login_phone);
				phone.setInputType(InputType.TYPE_CLASS_PHONE);
				final EditText password = addEdit(R.string.login_password);
				password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				// Only the phone number is trimmed; the password is sent as typed.
				addButton(getString(R.string.login_title), v -> send(new UserLoginRequest(this,
						phone.getText().toString().trim(), password.getText().toString())));
			}

			@Override
			protected void onAnswer(BaseResult result) {
				User_loginResult login = (User_loginResult) result;
				// new_user only goes to the session; this page always ends with RESULT_OK either
				// way.
				UserSession.getInstance().login(login.user_info, login.new_user);
				setResult(RESULT_OK);
				finish();
			}
		};
	}
}
