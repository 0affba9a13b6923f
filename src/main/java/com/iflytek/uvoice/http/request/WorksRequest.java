package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.WorksRequestResult;

/**
 * A page of the sample works of a type ("1" synthesised voice, "2" real voice) shown at a position
 * (e.g. "APP首页").
 */
public class WorksRequest extends BaseRequest {

	public WorksRequest(String type, String position, int page, int size, RequestListener listener) {
		super(listener, "works_qry", WorksRequestResult.class);
		// type is a String here ("1", "2"), while the user-works queries take an int type.
		params.put("type", type);
		params.put("position", position);
		params.put("index", page);
		params.put("size", size);
	}
}
