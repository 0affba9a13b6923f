package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;

import java.util.List;

/** Deletes the user's works with these ids from the list of that type. */
public class UserWorksDeleteRequest extends BaseRequest {

	public UserWorksDeleteRequest(RequestListener listener, List<String> ids, int type) {
		super(listener, "user_works_delete", BaseResult.class);
		params.put("ids", ids);
		// type uses the codes of UserWorksListRequest: 1 works, 2 ring works.
		params.put("type", type);
	}
}
