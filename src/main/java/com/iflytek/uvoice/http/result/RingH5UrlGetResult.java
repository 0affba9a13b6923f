package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;

/** The page that sets the work as the user's ring; fails while the link is still being made. */
public class RingH5UrlGetResult extends BaseResult {

	/**
	 * Answer of RingH5UrlGetRequest; the page to open once made.
	 */
	public String url;
}
