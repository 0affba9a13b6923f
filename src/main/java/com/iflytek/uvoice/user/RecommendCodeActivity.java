/*
 * Shows the recommend code and a tip under the title from getTitleRes. RecommendFdsActivity
 * overrides that method to reuse the page under its own title.
 */
package com.iflytek.uvoice.user;

import android.widget.TextView;

import com.iflytek.commonactivity.BaseTitleActivity;
import com.iflytek.commonactivity.BaseTitlePresenter;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.uvoice.http.request.user.RecommendCodeRequest;
import com.iflytek.uvoice.http.result.user.Recommend_codeResult;
import com.uvoice.chinesepeiyin.R;

/**
 * The user's recommend code from the server.
 */
public class RecommendCodeActivity extends BaseTitleActivity {

	/**
	 * Read in createPresenter, so an override decides the title before the page is built.
	 */
	protected int getTitleRes() {
		return R.string.minetab_recommendcode;
	}

	@Override
	protected BaseTitlePresenter createPresenter() {
		return new MinePagePresenter(this, getTitleRes()) {
			private TextView code;

			@Override
			protected void onCreateContent() {
				// "--" stays until a successful answer replaces it.
				code = addText(getString(R.string.recommend_code, "--"));
				addText(getString(R.string.recommend_tip));
				send(new RecommendCodeRequest(this));
			}

			@Override
			protected void onAnswer(BaseResult result) {
				code.setText(getString(R.string.recommend_code, ((Recommend_codeResult) result).recommend_code));
			}
		};
	}
}
