package com.iflytek.uvoice.http.result;

import com.iflytek.domain.http.BaseResult;

/**
 * The synth server's answer: the speech of the text, 16 kHz mono 16-bit PCM in base64.
 */
public class TtsSynthResult extends BaseResult {

	/**
	 * Base64 of raw PCM: 16 kHz times 2 bytes is 32000 bytes per second.
	 */
	public String audio;
}
