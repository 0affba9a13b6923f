package com.iflytek.uvoice.http;

import com.iflytek.domain.bean.Speaker;
import com.iflytek.net.base.RequestListener;

/**
 * A listener that remembers the voice its request was made for.
 */
public abstract class SpeakerRequestListener implements RequestListener {

	/**
	 * Set once in the constructor and never changed; nothing here checks it for null.
	 */
	private final Speaker speaker;

	public SpeakerRequestListener(Speaker speaker) {
		this.speaker = speaker;
	}

	public Speaker getSpeaker() {
		return speaker;
	}
}
