/*
 * Bridges HTTP callbacks to PreloadManager. It parses the raw response with the response type it
 * was built with, then reports success or failure for the same key.
 */
package com.yz.tv.appstore.data;

import com.yz.tv.appstore.net.BaseResponse;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.http.ResponseCallback;

import java.lang.reflect.Type;

final class PreloadResponseListener implements ResponseCallback {
	private Type responseType;

	PreloadResponseListener(Type resType) {
		responseType = resType;
	}

	@Override
	public final void onError(Object key, int errorCode) {
		PreloadManager.failPreload(key);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void onSuccess(Object key, Object result) {
		// The result is expected to be the raw response String.
		String response = (String) result;
		ResponseWrapper<BaseResponse> resultWrapper = RequestLoader.parseResponse(response, responseType);
		// A success needs a parsed wrapper, a non-null result and a result code of at most 1000.
		// For example, code 1001, or a parse that returns null, ends in onError with -101.
		if (resultWrapper != null && resultWrapper.getResult() != null && resultWrapper.getResult().getResultCode() <= 1000) {
			PreloadManager.succeedPreload(key, resultWrapper.getResult());
		} else {
			onError(key, -101);
		}
	}
}
