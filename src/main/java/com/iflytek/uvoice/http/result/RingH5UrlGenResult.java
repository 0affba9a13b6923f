package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;

/** gen_id names the ring link being made; RingH5UrlGetRequest fetches it once made. */
public class RingH5UrlGenResult extends BaseResult {

	/**
	 * Pass to RingH5UrlGetRequest as genId; it is not itself a link.
	 */
	public String gen_id;
}
