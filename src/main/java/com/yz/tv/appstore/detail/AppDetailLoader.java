/*
 * Turns the raw string body of an app detail request into a CrackedAppDetailResponse and hands it
 * to a LoadCallback as a success flag, a result and a code. On success it also caches the app's
 * name, freeness, category, logo and type in AppNameHolderTable before calling back.
 */
package com.yz.tv.appstore.detail;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.db.AppNameHolderTable;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.detail.CrackedAppDetailResponse;
import com.yz.tv.http.ResponseCallback;

import java.lang.reflect.Type;

/**
 * Holds DetailRequestCallback, which parses the store's answer to an app detail request.
 */
public final class AppDetailLoader {

    static final class DetailRequestCallback implements ResponseCallback {
        private final LoadCallback callback;
        final AppDetailLoader loader;

        DetailRequestCallback(final AppDetailLoader loader, final LoadCallback callback) {
            this.loader = loader;
            this.callback = callback;
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onSuccess(final Object key, final Object data) {
            CrackedAppDetailResponse response = null;
            // The anonymous TypeToken subclass keeps the generic arguments, so the parser builds
            // ResponseWrapper<CrackedAppDetailResponse> and not a raw wrapper.
            final Type type = new TypeToken<ResponseWrapper<CrackedAppDetailResponse>>() {}.getType();
            final ResponseWrapper<CrackedAppDetailResponse> serverResponse =
                    RequestLoader.parseResponse((String) data, type);
            boolean isSuccess = false;
            // Stays 0 when the body can't be parsed or carries no result, so those cases report
            // false with code 0.
            int errorCode = 0;
            if (serverResponse != null) {
                response = serverResponse.getResult();
                if (response != null) {
                    errorCode = response.getResultCode();
                    // Codes up to 1000 count as success. For example, 1000 gives true with code 0,
                    // while 1001 gives false with 1001. A failed response object is still passed
                    // on.
                    if (errorCode <= 1000) {
                        AppNameHolderTable.saveAppName(response.getUniqIdentity(), response.getAppName(),
                                response.isFreeApp(), response.getCatCode(), response.getCatName(), response.getLogoAddr(),
                                response.getAppType());
                        errorCode = 0;
                        isSuccess = true;
                    }
                }
            }
            // With a null callback the body is still parsed and a success still cached.
            if (callback != null) {
                callback.onResult(isSuccess, response, errorCode);
            }
        }

        @Override
        public final void onError(final Object key, final int resultCode) {
            // HTTP or transport failures pass no result, only the code.
            if (callback != null) {
                callback.onResult(false, null, resultCode);
            }
        }
    }
}
