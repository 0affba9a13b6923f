/*
 * Second step of the ring link: sends the gen_id from RingH5UrlGenResult, and the answer
 * RingH5UrlGetResult fails while that link is still being made.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;

/** Fetches the ring link that RingH5UrlGenRequest asked for. */
public class RingH5UrlGetRequest extends BaseRequest {

	public RingH5UrlGetRequest(RequestListener listener, String genId) {
		super(listener, "ring_h5url_get", RingH5UrlGetResult.class);
		params.put("gen_id", genId);
	}
}
