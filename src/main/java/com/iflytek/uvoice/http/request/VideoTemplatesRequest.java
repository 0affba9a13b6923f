package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.VideoTemplatesRequestResult;

/**
 * A page of the video templates of a category and position; a null category or position means all.
 */
public class VideoTemplatesRequest extends BaseRequest {

	public VideoTemplatesRequest(String categ, String position, int page, int size, RequestListener listener) {
		super(listener, "video_templates_qry", VideoTemplatesRequestResult.class);
		params.put("categ", categ);
		params.put("position", position);
		// The page argument goes out as index; the answer is a plain BaseResult, so it has no
		// size().
		params.put("index", page);
		params.put("size", size);
	}
}
