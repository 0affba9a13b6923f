/*
 * Shows the balance and two buy buttons in a MinePagePresenter column. The coin answer replaces
 * the placeholder. A buy order's answer is a Pay_order_genResult, which the presenter turns into
 * the pay page, so onAnswer here only ever gets the coin result.
 */
package com.iflytek.uvoice.user;

import android.widget.TextView;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.http.request.user.UserCoinsRequest;
import com.iflytek.uvoice.http.result.user.User_coinsResult;
import com.uvoice.chinesepeiyin.R;

/**
 * The coin balance from the server, and buying coins through billing.
 */
public class RechargeActivity extends BaseTitleActivity {

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new MinePagePresenter(this, R.string.minetab_recharge) {
			private TextView balance;

			@Override
			protected void onCreateContent() {
				// "--" stays until a successful answer arrives, and for good if it fails.
				balance = addText(getString(R.string.my_shengbi, "--"));
				addButton(getString(R.string.recharge_coins, 100, 10), v -> buy("coins_100"));
				addButton(getString(R.string.recharge_coins, 500, 50), v -> buy("coins_500"));
				send(new UserCoinsRequest(this));
			}

			@Override
			protected void onAnswer(BaseResult result) {
				balance.setText(getString(R.string.my_shengbi, String.valueOf(((User_coinsResult) result).coins)));
			}
		};
	}
}
