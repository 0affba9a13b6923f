/*
 * Sends scenes_qry with no parameters; the list arrives in ScenesRequestResult, whose size() is 0
 * when scenes is null.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.ScenesRequestResult;

/**
 * The synthesised-voice scenes.
 */
public class ScenesRequest extends BaseRequest {

	public ScenesRequest(RequestListener listener) {
		super(listener, "scenes_qry", ScenesRequestResult.class);
	}
}
