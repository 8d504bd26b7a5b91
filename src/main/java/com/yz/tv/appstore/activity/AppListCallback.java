/*
 * Handles the reply to an app-list request. On failure it records whether the error was a network
 * error, then calls the activity's loadError. On success it parses the JSON into a typed wrapper,
 * stores the total count, appends the returned apps to the activity's list and calls loadDataDone.
 */
package com.yz.tv.appstore.activity;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.error.AppError;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.catapp.CatAppListResponse;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.http.ResponseCallback;

/**
 * 应用列表数据处理
 *
 */
final class AppListCallback implements ResponseCallback {
    
    final AppListActivity activity;

    AppListCallback(AppListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onError(Object source, int errorCode) {
        if(errorCode == AppError.NETWORK_ERROR.getCode()) {
            activity.loadOnNetwork = true;
        }
        activity.loadError();
    }

    @Override
    public void onSuccess(Object source, Object dataObj) {
        // The anonymous TypeToken subclass keeps the nested generic type at runtime, so the parser
        // can build the wrapper of CatAppListResponse.
        TypeToken<ResponseWrapper<CatAppListResponse>> appListToken = new TypeToken<ResponseWrapper<CatAppListResponse>>() {};
        ResponseWrapper<CatAppListResponse> result = RequestLoader.parseResponse((String) dataObj, appListToken.getType());
        // Responses with a result code above 1000 are treated like a parse failure: nothing is
        // added, but loadDataDone still runs.
        if(result != null && result.getResult() != null && result.getResult().getResultCode() <= 1000) {
            CatAppListResponse response = result.getResult();
            activity.totalCount = response.getItems();
            // Appends rather than replaces, so successive pages accumulate in the same list.
            activity.appItems.addAll(response.getAppList());
        }
        // Cleared on every success, including a reply that was discarded.
        activity.loadOnNetwork = false;
        activity.loadDataDone();
    }
    
}
