package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;

/**
 * How many works with VIP voices the signed-in user may still make free.
 */
public class FreeWorksQueryRequest extends BaseRequest {

	public FreeWorksQueryRequest(RequestListener listener) {
		// No parameters: the answer is for the user the request is signed in as.
		super(listener, "free_works_qry", FreeWorksQueryResult.class);
	}
}
