package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.user.User_loginResult;

/**
 * Signs in with a phone number and password; answers User_loginResult.
 */
public class UserLoginRequest extends BaseRequest {

	public UserLoginRequest(RequestListener listener, String caller, String password) {
		super(listener, "user_login", User_loginResult.class);
		// caller is the phone number, sent under the server's own parameter name.
		params.put("caller", caller);
		params.put("password", password);
	}
}
