package com.iflytek.uvoice.http.request;

import com.iflytek.domain.http.BaseRequest;
import com.iflytek.net.base.RequestListener;
import com.iflytek.uvoice.helper.StreamSynthParams;
import com.iflytek.uvoice.http.result.TtsSynthResult;

/**
 * Synthesises one piece of text ("tts") with the voice, rate and volume of params.
 */
public class TtsSynthRequest extends BaseRequest {

	public TtsSynthRequest(RequestListener listener, StreamSynthParams synthParams, String text) {
		super(listener, "tts", TtsSynthResult.class);
		// Every key, text, voice, rate and volume alike, comes from synthParams.toParams, not from
		// this class.
		params.putAll(synthParams.toParams(text));
	}
}
