package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;

/**
 * Answer of WorksSynthAddRequest; temp_works_id is the worksId to order with PayOrderGenRequest.
 */
public class Works_synth_addResult extends BaseResult {

	/** The id of the work the server made; it stays temporary until its order is paid. */
	public String temp_works_id;
}
