package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;

/**
 * The signed-in user's account, with the VIP state.
 */
public class UserInfoRequest extends BaseRequest {

	public UserInfoRequest(RequestListener listener) {
		// No parameters: the account is that of the user the request is signed in as.
		super(listener, "user_info_qry", UserVipInfoRequestResult.class);
	}
}
