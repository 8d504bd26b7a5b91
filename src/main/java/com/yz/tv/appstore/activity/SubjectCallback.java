/*
 * Handles the reply to a request for one category's app list. A reply that parses and has a code
 * of at most 1000 appends its apps to the activity's list. If the category description has a
 * background URL, that image is loaded and set as the root layout's background. Network errors set
 * pendingLoad, and every error shows the error view. Every success call ends by clearing
 * pendingLoad and calling showData.
 */
package com.yz.tv.appstore.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.assets.ImageLoaderHelper;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.error.AppError;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.catapp.CatAppListResponse;
import com.yz.tv.http.ResponseCallback;
import com.yz.tv.util.StringUtils;

import java.lang.reflect.Type;

final class SubjectCallback implements ResponseCallback {
    final SubjectActivity activity;

    SubjectCallback(SubjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(Object source, int errorCode) {
        // Only a network error sets pendingLoad. showLoadError runs for every error.
        if (errorCode == AppError.NETWORK_ERROR.getCode())
            this.activity.pendingLoad = true;
        this.activity.showLoadError();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object source, Object data) {
        Type type = new TypeToken<ResponseWrapper<CatAppListResponse>>() {
        }.getType();
        ResponseWrapper<CatAppListResponse> result = RequestLoader
                .parseResponse((String) data, type);
        if ((result != null)
                && (result.getResult() != null)
                && (result.getResult().getResultCode() <= 1000)) {
            CatAppListResponse response = result.getResult();
            // Apps are appended, not replaced. For example, two successful pages of 20 apps leave
            // 40 in the list.
            this.activity.apps.addAll(response.getAppList());
            // The background image is cached on disk only, not in the memory cache, and is scaled
            // with ImageScaleType.EXACTLY.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheOnDisk(true).build();
            String url = null;
            if (response.getCatDesc() != null) {
                url = response.getCatDesc().getBackground();
            }
            // With no description or an empty URL no load starts, and the current background
            // stays.
            if (!StringUtils.isEmpty(url))
                ImageLoaderHelper.loadImage(url, new ImageLoadingListener() {
                    // Failure, start and cancel need no handling, so the background is left as it
                    // was.
                    @Override
                    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // A recycled bitmap cannot be drawn, so only a live one is kept in
                        // backgroundBitmap and wrapped as the root background.
                        if (loadedImage != null && !loadedImage.isRecycled()) {
                            activity.backgroundBitmap = loadedImage;
                            activity.rootLayout.setBackgroundDrawable(new BitmapDrawable(loadedImage));
                        }
                    }

                    @Override
                    public final void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public final void onLoadingCancelled(String imageUri, View view) {
                    }
                }, options);
        }
        // Reached even when the response fails the checks, so showData then sees the list
        // unchanged and pendingLoad cleared.
        this.activity.pendingLoad = false;
        this.activity.showData();
    }
}
