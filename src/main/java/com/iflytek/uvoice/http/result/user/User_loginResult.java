package com.iflytek.uvoice.http.result.user;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.http.BaseResult;

public class User_loginResult extends BaseResult {

	/**
	 * The signed-in user's details from the server.
	 */
	public UserInfo user_info;
	/** True when this sign-in created the account. */
	public boolean new_user;
}
