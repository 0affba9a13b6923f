package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.user.Qry_user_works_listResult;

/**
 * A page of the user's works of one type (1 works, 2 ring works) and order state ("1" ordered).
 */
public class UserWorksListRequest extends BaseRequest {

	public UserWorksListRequest(RequestListener listener, int index, int size, String orderState, int type) {
		super(listener, "qry_user_works_list", Qry_user_works_listResult.class);
		params.put("index", index);
		params.put("size", size);
		// orderState is a String ("1" ordered) while type is an int; other order-state values go
		// unchecked.
		params.put("order_state", orderState);
		params.put("type", type);
	}
}
