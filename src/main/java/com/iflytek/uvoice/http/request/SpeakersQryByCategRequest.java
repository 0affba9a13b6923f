package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.SpeakersQryByCategResult;

/**
 * A page of the voices of a category (all voices when categName is null).
 */
public class SpeakersQryByCategRequest extends BaseRequest {

	/**
	 * @param recommend 1: recommended voices first
	 * @param vip 1: only VIP voices
	 * @param withLocal 0: leave out the voices of the local engine
	 * @param sex 1 male, 2 female, 0 any
	 * @param age 1 child, 2 adult, 3 elder, 0 any
	 */
	public SpeakersQryByCategRequest(int index, int size, RequestListener listener, String categName, int recommend,
			int vip, int withLocal, int sex, int age) {
		super(listener, "speakers_qry_by_categ", SpeakersQryByCategResult.class);
		params.put("index", index);
		params.put("size", size);
		params.put("categ_name", categName);
		params.put("recommend", recommend);
		params.put("vip", vip);
		// Unlike the other flags, 0 here narrows the list; a nonzero value keeps local-engine
		// voices.
		params.put("with_local", withLocal);
		// sex and age use 0 for any; other codes are sent unchanged.
		params.put("sex", sex);
		params.put("age", age);
	}
}
