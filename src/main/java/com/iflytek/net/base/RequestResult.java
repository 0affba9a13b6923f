package com.iflytek.net.base;

import com.iflytek.domain.http.BaseRequest;

import java.io.Serializable;

/**
 * What a request hands to its listener; remembers which request it answers.
 */
public class RequestResult implements Serializable {

	/**
	 * Transient, so a deserialised result returns null from getHttpRequest().
	 */
	private transient BaseRequest httpRequest;

	public BaseRequest getHttpRequest() {
		return httpRequest;
	}

	public void setHttpRequest(BaseRequest request) {
		httpRequest = request;
	}
}
