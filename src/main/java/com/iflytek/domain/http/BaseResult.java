package com.iflytek.domain.http;

import com.iflytek.net.base.RequestResult;

/**
 * A server answer: returnCode "0000" is success, returnDesc is the message to show.
 */
public class BaseResult extends RequestResult {

	public static final String SUCCESS = "0000";

	public String returnCode;
	public String returnDesc;

	public boolean requestSuccess() {
		// The constant comes first, so a missing returnCode gives false instead of throwing.
		return SUCCESS.equals(returnCode);
	}

	public String getMessage() {
		return returnDesc;
	}
}
