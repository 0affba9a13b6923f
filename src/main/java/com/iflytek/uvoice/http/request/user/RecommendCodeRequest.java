/*
 * Asks qry_recommend_code with no parameters; the code comes back as the single string field
 * recommend_code of Recommend_codeResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.user.Recommend_codeResult;

/**
 * The signed-in user's recommend code.
 */
public class RecommendCodeRequest extends BaseRequest {

	public RecommendCodeRequest(RequestListener listener) {
		super(listener, "qry_recommend_code", Recommend_codeResult.class);
	}
}
