package com.yz.tv.appstore.data;

import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.login.TokenLoginResponse;
import com.yz.tv.http.ResponseCallback;

final class ReportCallback implements ResponseCallback {
	final AppInfoReporter owner;
	
	ReportCallback(AppInfoReporter reporter) {
		this.owner = reporter;
	}

	@Override
	public final void onError(Object key, int code) {
		// The error code becomes the message what; the handler ignores it and resends after one
		// second.
		this.owner.handler.sendEmptyMessageDelayed(code, 1000L);
	}

	@Override
	public final void onSuccess(Object key, Object response) {
		Type type = new TypeToken<ResponseWrapper<TokenLoginResponse>>() {
		}.getType();
		
		ResponseWrapper<TokenLoginResponse> wrapper = RequestLoader.parseResponse((String) response, type);
		// An unparseable response, one without a result or a result code above 1000 is retried as
		// error -1; any other code ends the retries.
		if(wrapper == null || wrapper.getResult() == null) {
			this.onError(key, -1);
		} else {
			if (wrapper.getResult().getResultCode() > 1000) {
				this.onError(key, -1);
			}

		}
	}
}
