/*
 * Shows the user's VIP state on a page built by an anonymous MinePagePresenter: onCreateContent
 * adds an empty state text and a buy button, then sends a UserInfoRequest, and onAnswer fills the
 * text from the answer.
 */
package com.iflytek.uvoice.user;

import android.widget.TextView;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.http.request.UserInfoRequest;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;
import com.iflytek.uvoice.utils.VipChecker;
import com.uvoice.chinesepeiyin.R;

/**
 * The user's VIP state from the server, and buying VIP through billing.
 */
public class VipCenterActivity extends BaseTitleActivity {

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new MinePagePresenter(this, R.string.minetab_vip) {
			private TextView state;

			@Override
			protected void onCreateContent() {
				state = addText("");
				addButton(getString(R.string.minetab_buy_vip), v -> buy("vip"));
				send(new UserInfoRequest(this));
			}

			@Override
			protected void onAnswer(BaseResult result) {
				// The cast assumes that the only answer is the one to the UserInfoRequest sent in
				// onCreateContent.
				UserVipInfoRequestResult vip = (UserVipInfoRequestResult) result;
				if (VipChecker.isVip(vip)) {
					// When VipChecker.isVip is true, the end date from vipUser goes into the text;
					// a null vipUser gives an empty date.
					state.setText(getString(R.string.mine_vip_state, vip.vipUser != null ? vip.vipUser.getEnd_at() : ""));
				} else {
					state.setText(R.string.mine_vip_none);
				}
			}
		};
	}
}
