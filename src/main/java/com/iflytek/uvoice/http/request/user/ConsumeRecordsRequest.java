/*
 * Asks qry_consume_records with no parameters and no paging; the records arrive as one list in
 * Qry_consume_recordsResult, which declares no size() of its own.
 */
package com.iflytek.uvoice.http.request.user;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.user.Qry_consume_recordsResult;

/**
 * The signed-in user's coin records, newest first.
 */
public class ConsumeRecordsRequest extends BaseRequest {

	public ConsumeRecordsRequest(RequestListener listener) {
		super(listener, "qry_consume_records", Qry_consume_recordsResult.class);
	}
}
