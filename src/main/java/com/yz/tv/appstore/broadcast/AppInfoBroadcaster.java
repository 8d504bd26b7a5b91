/*
 * Publishes one app's details as a broadcast, working on its own thread. It first looks up the
 * package name in AppNameHolderTable. If a record exists, its stored fields are broadcast at once.
 * Otherwise a detail request goes to the server. On a result with code at most 1000, the callback
 * broadcasts the details and inserts them into the table, so a later run finds the record. Request
 * errors are ignored, so in that case no broadcast is sent.
 */
package com.yz.tv.appstore.broadcast;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.db.AppNameHolderTable;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.detail.CrackedAppDetailRequest;
import com.yz.tv.appstore.net.detail.CrackedAppDetailResponse;
import com.yz.tv.database.Record;
import com.yz.tv.http.ResponseCallback;

import java.lang.reflect.Type;

public final class AppInfoBroadcaster extends Thread{

    /**
     * Uses the packageName field, set by the constructor before run sends the request.
     */
    private ResponseCallback detailCallback = new ResponseCallback() {
        @Override
        public final void onError(Object key, int error) {
        }

        @SuppressWarnings("unchecked")
        @Override
        public final void onSuccess(Object key, Object data) {
            Type type = new TypeToken<ResponseWrapper<CrackedAppDetailResponse>>() {
            }.getType();
            ResponseWrapper<CrackedAppDetailResponse> wrapper = RequestLoader
                    .parseResponse((String) data, type);
            // Details are broadcast and cached only when a result came with a code of at most 1000.
            if (wrapper != null) {
                CrackedAppDetailResponse detail = wrapper.getResult();
                if (detail != null
                        && detail.getResultCode() <= 1000) {
                    String appName = detail.getAppName();
                    // The isFreeApp value is sent as the isgame extra and stored as the isGame
                    // column.
                    String isGame = detail
                            .isFreeApp();
                    String catCode = detail.getCatCode();
                    String catName = detail.getCatName();
                    String appType = detail.getAppType();
                    String iconUrl = detail.getLogoAddr();
                    // The same seven values are then stored, so a later run from the cache sends
                    // the same extras.
                    sendAppInfoBroadcast(packageName, appName, isGame, catCode, catName, iconUrl, appType);
                    // Cache the details so later lookups skip the request
                    AppNameHolderTable.insertAppName(packageName,
                            appName, isGame, detail
                                    .getCatCode(),
                                    detail.getCatName(),
                                    detail.getLogoAddr(),
                                    detail.getAppType());
                }
            }
        }
    };
    String packageName;

    public AppInfoBroadcaster(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Builds a broadcast with action com.yunos.appstore.appname carrying seven string extras. It
     * is sent through the application context, so it needs no activity.
     */
    static void sendAppInfoBroadcast(String packageName, String name,
            String isGame, String catCode, String catName, String iconUrl, String appType) {
        Intent intent = new Intent();
        intent.setAction("com.yunos.appstore.appname");
        intent.putExtra("packageName", packageName);
        intent.putExtra("name", name);
        intent.putExtra("isgame", isGame);
        intent.putExtra("catCode", catCode);
        intent.putExtra("catName", catName);
        intent.putExtra("iconUrl", iconUrl);
        intent.putExtra("appType", appType);
        ASApplication.getInstance().getApplicationContext()
                .sendBroadcast(intent);
    }

    @Override
    public final void run() {
        Record record = AppNameHolderTable.findByPackageName(this.packageName);
        if (record != null) {
            // The stored packagename column is sent here rather than this.packageName; the other
            // values are read by their column names and cast to String.
            sendAppInfoBroadcast(
                    (String) record.getValue("packagename"),
                    (String) record.getValue("appName"),
                    (String) record.getValue("isGame"),
                    (String) record.getValue("catCode"),
                    (String) record.getValue("catName"),
                    (String) record.getValue("iconUrl"),
                    (String) record.getValue("appType"));
        } else {
            // Reached only when no cached record exists; the result arrives in detailCallback, not
            // in this method.
            CrackedAppDetailRequest request = new CrackedAppDetailRequest();
            request.setAppId(this.packageName);
            RequestLoader.request(request, this.detailCallback, false);
        }
    }

}
