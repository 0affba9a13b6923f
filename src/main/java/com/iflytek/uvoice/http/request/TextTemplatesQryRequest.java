/*
 * Asks text_templates_qry for one page; unlike several other page requests here, the listener
 * comes first and index precedes size in the argument list.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.TextTemplatesQryResult;

/**
 * A page of the sample texts.
 */
public class TextTemplatesQryRequest extends BaseRequest {

	public TextTemplatesQryRequest(RequestListener listener, int index, int size) {
		super(listener, "text_templates_qry", TextTemplatesQryResult.class);
		params.put("index", index);
		params.put("size", size);
	}
}
