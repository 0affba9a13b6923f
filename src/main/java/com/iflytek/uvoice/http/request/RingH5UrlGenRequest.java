package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;

/** Asks the server to make the link of the page that sets a work as the ring. */
public class RingH5UrlGenRequest extends BaseRequest {

	public RingH5UrlGenRequest(RequestListener listener, String worksId) {
		super(listener, "ring_h5url_gen", RingH5UrlGenResult.class);
		// The answer is a gen_id, not a link; pass it to RingH5UrlGetRequest for the page.
		params.put("works_id", worksId);
	}
}
