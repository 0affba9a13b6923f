package com.iflytek.uvoice.user;

import com.uvoice.chinesepeiyin.R;

/**
 * Recommending the app to friends: the user's recommend code, which friends give when they join.
 */
public class RecommendFdsActivity extends RecommendCodeActivity {

	@Override
	protected int getTitleRes() {
		// Only the title differs; the content is RecommendCodeActivity's.
		return R.string.minetab_recommendfds;
	}
}
