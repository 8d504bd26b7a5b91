/*
 * Ignores both outcomes, for requests whose response is not needed.
 */
package com.yz.tv.appstore.data;

import com.yz.tv.http.ResponseCallback;

final class EmptyCallback implements ResponseCallback {
	@Override
	public final void onError(Object key, int code) {
	}

	@Override
	public final void onSuccess(Object key, Object response) {
	}
}
