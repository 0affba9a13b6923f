package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;

/**
 * Answer of FreeWorksQueryRequest, for the signed-in user.
 */
public class FreeWorksQueryResult extends BaseResult {

	/** Works with VIP voices the user may still make free. */
	public int count;
}
