/*
 * Lets HttpRequester report each request to its caller; key is the cacheKey given to request.
 */
package com.yz.tv.http;

/**
 * The answer to one request, on the main thread: the body as a String, or an error code.
 */
public interface ResponseCallback {
	void onError(Object key, int code);

	void onSuccess(Object key, Object body);
}
