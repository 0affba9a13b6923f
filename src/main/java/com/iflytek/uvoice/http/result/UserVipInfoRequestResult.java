package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.UserInfo;
import com.iflytek.domain.bean.VipUser;
import com.iflytek.domain.http.BaseResult;

public class UserVipInfoRequestResult extends BaseResult {

	/**
	 * Answer of UserInfoRequest: the account apart from its membership.
	 */
	public UserInfo user_info;
	/** The membership, when the user is VIP. */
	public VipUser vipUser;
}
