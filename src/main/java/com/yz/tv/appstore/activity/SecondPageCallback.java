package com.yz.tv.appstore.activity;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.error.AppError;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.category.SecCatPageResponse;
import com.yz.tv.http.ResponseCallback;

import java.lang.reflect.Type;

/**
 * Callback for the second-level category page request.
 */
final class SecondPageCallback implements ResponseCallback{

    final SecondPageActivity activity;

    SecondPageCallback(SecondPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(Object source, int errorCode) {
        // Only a network error sets dataPending. Other errors leave it unchanged, and the error
        // view shows for every error.
        if (errorCode == AppError.NETWORK_ERROR.getCode()) {
            this.activity.dataPending = true;
        }
        this.activity.showLoadError();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object source, Object data) {
        Type type = new TypeToken<ResponseWrapper<SecCatPageResponse>>() {
        }.getType();
        ResponseWrapper<SecCatPageResponse> result = RequestLoader
                .parseResponse((String) data, type);
        // Success needs a parsed wrapper, a non-null result and a result code of at most 1000.
        if ((result != null)
                && (result.getResult() != null)
                && (result.getResult().getResultCode() <= 1000))  {
            // Cleared before the adapters are built from the new page.
            this.activity.dataPending = false;
            this.activity.showContent(result.getResult());
        } else {
            // Every other response goes through onError with code -101, so the error view shows.
            this.onError(source, -101);
        }
    }

}
