package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

/** The user's works that the server is still synthesising, with their percent. */
public class UserWorksSynthQryRequest extends BaseRequest {

	public UserWorksSynthQryRequest(RequestListener listener) {
		// Reuses the works-list result type, so the answer fills userWorksList; no paging is sent.
		super(listener, "qry_user_works_synth", Qry_user_works_listResult.class);
	}
}
