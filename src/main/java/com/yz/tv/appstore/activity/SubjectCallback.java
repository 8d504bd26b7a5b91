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

/**
 * Callback for a subject page. It appends the page's apps, optionally loads a background image,
 * then calls loadData.
 */
final class SubjectCallback implements ResponseCallback {
    final SubjectActivity activity;

    SubjectCallback(SubjectActivity paramSubjectActivity) {
        this.activity = paramSubjectActivity;
    }

    @Override
    public final void onError(Object paramObject, int errorCode) {
        // Only a network error sets pendingLoad. showLoadError runs for every error.
        if (errorCode == AppError.NETWORK_ERROR.getCode())
            this.activity.pendingLoad = true;
        this.activity.showLoadError();
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onSuccess(Object paramObject1, Object paramObject2) {
        Type localType = new TypeToken<ResponseWrapper<CatAppListResponse>>() {
        }.getType();
        ResponseWrapper<CatAppListResponse> localResponseWrapper = RequestLoader
                .parseResponse((String) paramObject2, localType);
        if ((localResponseWrapper != null)
                && (localResponseWrapper.getResult() != null)
                && (((CatAppListResponse) localResponseWrapper.getResult())
                        .getResultCode() <= 1000)) {
            CatAppListResponse localCatAppListResponse = (CatAppListResponse) localResponseWrapper
                    .getResult();
            // Appended, not replaced, so each successful response adds to the existing list.
            this.activity.apps.addAll(localCatAppListResponse.getAppList());
            DisplayImageOptions localImageLoadingOptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .cacheOnDisk(true).build();
            // With no category description the url stays null. An empty url skips the image load
            // as well.
            String url = null;
            if (localCatAppListResponse.getCatDesc() != null) {
                url = localCatAppListResponse.getCatDesc().getBackground();
            }
            if (!StringUtils.isEmpty(url))
                ImageLoaderHelper.loadImage(url, new ImageLoadingListener() {
                    @Override
                    public final void onLoadingFailed(String paramString, View view, FailReason paramFailReason) {
                    }

                    @Override
                    public final void onLoadingComplete(String imageUri, View view, Bitmap paramBitmap) {
                        // A null or recycled bitmap is ignored. Otherwise it is kept in
                        // backgroundBitmap and set as the root layout's background.
                        if (paramBitmap != null && !paramBitmap.isRecycled()) {
                            activity.backgroundBitmap = paramBitmap;
                            activity.rootLayout.setBackgroundDrawable(new BitmapDrawable(paramBitmap));
                        }
                    }

                    @Override
                    public final void onLoadingStarted(String paramString, View view) {
                    }

                    @Override
                    public final void onLoadingCancelled(String paramString, View view) {
                    }
                }, localImageLoadingOptions);
        }
        // Reached even when the response fails the checks, so showData then sees the list
        // unchanged and pendingLoad cleared.
        this.activity.pendingLoad = false;
        this.activity.showData();
    }
}
