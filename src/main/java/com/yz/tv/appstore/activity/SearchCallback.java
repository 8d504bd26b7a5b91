/*
 * Handles the reply to one search request, made for the keyword this callback was built with.
 * Replies for a keyword that is no longer the activity's current one are dropped. Otherwise it
 * parses the body into the activity's results, resets ready and redraws through showResults, or
 * shows the error view. Every path ends with clearPendingKeyword.
 */
package com.yz.tv.appstore.activity;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.error.AppError;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.search.SearchAppResponse;
import com.yz.tv.http.ResponseCallback;

import java.lang.reflect.Type;

final class SearchCallback implements ResponseCallback {
    final SearchActivity activity;
    /**
     * The keyword this request was sent for, compared with the activity's current keyword on each
     * reply; equals is called on it, so it must not be null.
     */
    String keyword;

    SearchCallback(SearchActivity activity,
            String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public final void onError(Object source, int error) {
        // Responses for a keyword that is no longer current are ignored
        if (!this.keyword.equals(this.activity.keyword)) {
            this.activity.clearPendingKeyword();
        } else {
            // Only a network error triggers a network check and sets ready to true; other errors
            // go straight to the error view.
            if (error == AppError.NETWORK_ERROR.getCode()) {
                ASApplication.getInstance().checkNetwork(false, false);
                this.activity.ready = true;
            }
            this.activity.showLoadError();
            this.activity.clearPendingKeyword();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object source, Object data) {
        if (!this.keyword.equals(this.activity.keyword)) {
            this.activity.clearPendingKeyword();
        } else {
            // The anonymous TypeToken subclass keeps the full generic type, so the parser can
            // build ResponseWrapper<SearchAppResponse> rather than a raw wrapper.
            Type type = new TypeToken<ResponseWrapper<SearchAppResponse>>() {
            }.getType();
            ResponseWrapper<SearchAppResponse> result = RequestLoader
                    .parseResponse((String) data, type);
            // Results are replaced only when the response parsed, has a result and its code is at
            // most 1000. Otherwise showResults redraws the previous list.
            if ((result != null)
                    && (result.getResult() != null)
                    && result.getResult().getResultCode() <= 1000) {
                this.activity.results = result.getResult().getAppList();
            }
            // ready is set to false on every current success, whether or not the list was
            // replaced.
            this.activity.ready = false;
            this.activity.showResults();
            this.activity.clearPendingKeyword();
        }

    }

}
