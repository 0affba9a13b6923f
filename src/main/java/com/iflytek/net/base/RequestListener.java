package com.iflytek.net.base;

/**
 * Receives the answer of a request on the main thread. errorType: 0 = a result from the server,
 * 1 = network error, 2 = timeout. The result is never null: on an error it is an empty result of
 * the request's result class, so getHttpRequest() still names the request.
 */
public interface RequestListener {

	/**
	 * Check errorType before reading result fields. On an error the result is an empty one.
	 */
	void onResult(RequestResult result, int errorType);
}
