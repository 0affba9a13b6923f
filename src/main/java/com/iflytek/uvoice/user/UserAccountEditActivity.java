/*
 * Loads the account with one request and saves the name with another; both answers reach onAnswer.
 * It tells them apart by result type: the account answer fills the fields, and any other success
 * is taken as the name change.
 */
package com.iflytek.uvoice.user;

import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.http.request.UserInfoRequest;
import com.iflytek.uvoice.http.request.user.UserNameModifyRequest;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.uvoice.chinesepeiyin.R;

/**
 * The user's account from the server: the phone number, and the name, which can be changed there.
 */
public class UserAccountEditActivity extends BaseTitleActivity {

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new MinePagePresenter(this, R.string.account_title) {
			private TextView phone;
			private EditText name;
			// The name as sent; the save answer writes this into the session, not the field's text
			// at that time.
			private String sentName;

			@Override
			protected void onCreateContent() {
				phone = addText(getString(R.string.account_phone, "--"));
				name = addEdit(R.string.account_name);
				addButton(getString(R.string.mine_save), v -> {
					// Trimmed before sending, so the server and the session get the same trimmed
					// name.
					sentName = name.getText().toString().trim();
					send(new UserNameModifyRequest(this, sentName));
				});
				send(new UserInfoRequest(this));
			}

			@Override
			protected void onAnswer(BaseResult result) {
				if (result instanceof UserVipInfoRequestResult) {
					UserInfo user = ((UserVipInfoRequestResult) result).user_info;
					// A null user_info leaves the placeholders as they are.
					if (user != null) {
						phone.setText(getString(R.string.account_phone, user.caller));
						name.setText(user.nickname);
					}
					return;
				}
				UserSession session = UserSession.getInstance();
				// Without a userInfo in the session nothing is stored locally, but the saved toast
				// still shows.
				if (session.userInfo != null) {
					session.userInfo.nickname = sentName;
					session.save();
				}
				toast(getString(R.string.account_saved));
			}
		};
	}
}
