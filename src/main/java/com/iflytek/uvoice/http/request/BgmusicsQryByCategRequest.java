package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.Bgmusics_qry_by_categResult;

/**
 * A page of the background music of a category (all music when categName is null).
 */
public class BgmusicsQryByCategRequest extends BaseRequest {

	/** @param hotOnly only the music marked hot */
	public BgmusicsQryByCategRequest(int index, int size, boolean hotOnly, RequestListener listener, String categName) {
		super(listener, "bgmusics_qry_by_categ", Bgmusics_qry_by_categResult.class);
		// index is a page number, as VideoTemplatesRequest and WorksRequest send their page as
		// index.
		params.put("index", index);
		params.put("size", size);
		// Sent as a boolean, not as 0/1 like SpeakersQryByCategRequest's flags.
		params.put("hot", hotOnly);
		params.put("categ_name", categName);
	}
}
