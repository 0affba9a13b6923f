/*
 * Sends the text to user_feedback; the answer is parsed as plain BaseResult, so it declares no
 * fields beyond those of BaseResult.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.domain.http.BaseResult;
import com.iflytek.net.base.RequestListener;

/**
 * Sends the user's feedback.
 */
public class FeedbackRequest extends BaseRequest {

	public FeedbackRequest(RequestListener listener, String text) {
		super(listener, "user_feedback", BaseResult.class);
		params.put("text", text);
	}
}
