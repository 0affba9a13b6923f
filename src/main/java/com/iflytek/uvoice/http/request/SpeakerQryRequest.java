/*
 * Sends speakerNo under the key speaker_no to speaker_qry; the voice comes back in the speaker
 * field of SpeakerQryResult, the answer's only declared field.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.http.result.SpeakerQryResult;

/**
 * One voice by its number.
 */
public class SpeakerQryRequest extends BaseRequest {

	public SpeakerQryRequest(RequestListener listener, String speakerNo) {
		super(listener, "speaker_qry", SpeakerQryResult.class);
		params.put("speaker_no", speakerNo);
	}
}
