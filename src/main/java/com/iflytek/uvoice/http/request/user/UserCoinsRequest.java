package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.user.User_coinsResult;

/**
 * The signed-in user's coin balance and the server's new-item marks.
 */
public class UserCoinsRequest extends BaseRequest {

	public UserCoinsRequest(RequestListener listener) {
		// No parameters; the balance is that of the user the request is signed in as.
		super(listener, "qry_user_coins", User_coinsResult.class);
	}
}
