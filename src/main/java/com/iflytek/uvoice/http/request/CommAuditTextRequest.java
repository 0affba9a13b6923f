/*
 * Sends the text under the key text to comm_audit_text; the answer is parsed as
 * CommAduitTextResult, whose high-risk words decide whether a work may be made.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.CommAduitTextResult;

/**
 * Checks a text against the server's sensitive words.
 */
public class CommAuditTextRequest extends BaseRequest {

	public CommAuditTextRequest(RequestListener listener, String text) {
		super(listener, "comm_audit_text", CommAduitTextResult.class);
		params.put("text", text);
	}
}
