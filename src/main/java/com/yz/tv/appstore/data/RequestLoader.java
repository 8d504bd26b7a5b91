/*
 * Sends API requests and parses their replies. request wraps a BaseRequest in a RequestWrapper
 * with a fresh id and the request's method, serializes it to JSON, and hands it to HttpRequester
 * along with ApiConfig's URL, prefix and allowed hosts. The request's cache key serves as the
 * callback key throughout, so onSuccess and onError receive the same key. parseResponse turns the
 * reply back into a ResponseWrapper of the caller-given type.
 */
package com.yz.tv.appstore.data;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.error.AppError;
import com.yz.tv.appstore.net.BaseRequest;
import com.yz.tv.appstore.net.BaseResponse;
import com.yz.tv.appstore.net.RequestWrapper;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.status2.ApiConfig;
import com.yz.tv.http.HttpRequester;
import com.yz.tv.http.ResponseCallback;
import com.yz.tv.json.convert.JsonConverter;
import com.yz.tv.network.NetworkManager;

import java.lang.reflect.Type;

public final class RequestLoader {

	/**
	 * Returns null when conversion throws JsonParseException, so callers must treat null as a failed parse.
	 */
	@SuppressWarnings("unchecked")
	public static <O extends BaseResponse> ResponseWrapper<O> parseResponse(String response, Type responseWrapperType) {
		// Only JsonParseException is caught. Any other exception from fromJson propagates.
		JsonConverter converter = new JsonConverter();
		ResponseWrapper<O> result = null;
		try {
			result = (ResponseWrapper<O>) converter.fromJson(response, responseWrapperType);
		} catch (JsonParseException e) {
		}
		return result;
	}

	public static <I extends BaseRequest> void request(I requestInfo, ResponseCallback callback, boolean showMask) {
		RequestWrapper<BaseRequest> methodRequest = null;
		// With showMask false the request is always sent. With showMask true it is sent only while
		// connected.
		if (!showMask || NetworkManager.getInstance().isConnected()) {
			methodRequest = new RequestWrapper<BaseRequest>();
			// Each request gets the next id from ApiConfig.
			methodRequest.setId(ApiConfig.nextId());
			methodRequest.setMethod(requestInfo.getMethod());
			methodRequest.setParams(requestInfo);

			Type type = new TypeToken<RequestWrapper<I>>() {
			}.getType();
			String requestJson = new JsonConverter().toJson(methodRequest, type);

			HttpRequester.getInstance().request(requestInfo.getCacheKey(), requestJson, ApiConfig.getApiUrl(), ApiConfig.getRequestDataPrefix(), ApiConfig.getAllowedHosts(), callback, showMask);

		} else {
			// Offline failure reaches the callback at once, on the calling thread, with
			// NETWORK_ERROR.
			callback.onError(requestInfo.getCacheKey(), AppError.NETWORK_ERROR.getCode());
			ASApplication.getInstance().checkNetwork(false, false);
		}
	}
}
