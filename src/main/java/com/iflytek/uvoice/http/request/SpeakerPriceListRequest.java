/*
 * Sends the voice number under the key speaker_id, with size and index, to speaker_price_list;
 * Speaker_price_listResult.free() is true only for a non-empty page of zero prices.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;

/**
 * A page of the prices of a voice.
 */
public class SpeakerPriceListRequest extends BaseRequest {

	public SpeakerPriceListRequest(RequestListener listener, String speakerNo, int size, int index) {
		super(listener, "speaker_price_list", Speaker_price_listResult.class);
		params.put("speaker_id", speakerNo);
		params.put("size", size);
		params.put("index", index);
	}
}
