/*
 * Sends the new name under the key nickname to user_name_modify; the answer is plain BaseResult,
 * so it carries no fields of its own.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;

/**
 * Changes the signed-in user's name.
 */
public class UserNameModifyRequest extends BaseRequest {

	public UserNameModifyRequest(RequestListener listener, String nickname) {
		super(listener, "user_name_modify", BaseResult.class);
		params.put("nickname", nickname);
	}
}
