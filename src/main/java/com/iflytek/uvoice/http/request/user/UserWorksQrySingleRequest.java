/*
 * Sends worksId under works_id to user_works_qry_single; the work comes back in
 * User_works_qry_singleResult, unlike the list requests that return Qry_user_works_listResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

/** One of the user's works. */
public class UserWorksQrySingleRequest extends BaseRequest {

	public UserWorksQrySingleRequest(RequestListener listener, String worksId) {
		super(listener, "user_works_qry_single", User_works_qry_singleResult.class);
		params.put("works_id", worksId);
	}
}
