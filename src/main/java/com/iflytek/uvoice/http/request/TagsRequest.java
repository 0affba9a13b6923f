/*
 * Puts the int type in params and asks tags_qry; the tags come back in TagsRequestResult, whose
 * size() counts them, 0 when absent.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.TagsRequestResult;

/**
 * The speaker tags of one type (2 = real-voice categories).
 */
public class TagsRequest extends BaseRequest {

	public TagsRequest(int type, RequestListener listener) {
		super(listener, "tags_qry", TagsRequestResult.class);
		params.put("type", type);
	}
}
