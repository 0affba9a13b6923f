package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;

/**
 * Changes the signed-in user's password; the old one must match.
 */
public class UserPwdModifyRequest extends BaseRequest {

	public UserPwdModifyRequest(RequestListener listener, String oldPassword, String newPassword) {
		super(listener, "user_pwd_modify", BaseResult.class);
		// Both passwords go in one request so the server can check the old one first.
		params.put("old_password", oldPassword);
		params.put("new_password", newPassword);
	}
}
