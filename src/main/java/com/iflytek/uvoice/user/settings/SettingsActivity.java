/*
 * Settings page built by an anonymous MinePagePresenter: it shows the installed version name and,
 * only when a user is signed in, a button that opens ModifyPasswordActivity.
 */
package com.iflytek.uvoice.user.settings;

import android.content.Intent;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.domain.session.UserSession;
import com.iflytek.uvoice.user.MinePagePresenter;
import com.iflytek.uvoice.user.ModifyPasswordActivity;
import com.uvoice.chinesepeiyin.R;

/**
 * Settings and about: the app's version; for a signed-in user, changing the password.
 */
public class SettingsActivity extends BaseTitleActivity {

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new MinePagePresenter(this, R.string.settings_title) {
			@Override
			protected void onCreateContent() {
				String version;
				// Any exception while reading the package info, such as NameNotFoundException,
				// shows "--" as the version.
				try {
					version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				} catch (Exception e) {
					version = "--";
				}
				addText(getString(R.string.settings_version, version));
				// Sign-in is checked once, when the content is built, and is not checked again
				// afterward.
				if (UserSession.getInstance().isLoggedIn()) {
					addButton(getString(R.string.modify_password_title),
							v -> startActivityWithAnim(new Intent(SettingsActivity.this, ModifyPasswordActivity.class)));
				}
			}

			// Left empty because this page sends no request.
			@Override
			protected void onAnswer(BaseResult result) {
			}
		};
	}
}
