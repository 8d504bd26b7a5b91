/*
 * Handles the self-update check response. When the server offers a url, it marks the updater as
 * updated, deletes old apk files for ExcludedPackages.excludedPackage and queues a fresh download
 * on the updater's DownloadManager. Request errors are ignored.
 */
package com.yz.tv.appstore.status;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.ExcludedPackages;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.update.UpdateCheckResponse;
import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.download.DownloadTask;
import com.yz.tv.http.ResponseCallback;
import com.yz.tv.util.StringUtils;

import java.lang.reflect.Type;

final class SelfUpdateResponseCallback implements ResponseCallback {
	final SelfUpdater updater;

	SelfUpdateResponseCallback(SelfUpdater updater){
		this.updater = updater;
	}

	@Override
	public final void onError(Object token, int errorType) { }

	@Override
	public final void onSuccess(Object token, Object response) {
		Type returnType = new TypeToken<ResponseWrapper<UpdateCheckResponse>>(){}.getType();
		ResponseWrapper<UpdateCheckResponse> wrapper = RequestLoader.parseResponse((String)response, returnType);
		// Result codes up to 1000 count as success; a missing wrapper or result ends quietly with
		// nothing queued.
		if (wrapper != null && wrapper.getResult() != null && wrapper.getResult().getResultCode() <= 1000){
			UpdateCheckResponse content = wrapper.getResult();
			
			if(!StringUtils.isEmpty(content.getUrl())){
				// Set before the download starts, so isUpdated turns true even if the download
				// later fails.
				updater.updated = true;
				Log.i("appstore.updateself","startDownload url-"+content.getUrl());
				// Old files are removed first so the new task writes to a clean path.
				DownloadHelper.deleteApkFiles(ExcludedPackages.excludedPackage);
				DownloadTask task = new DownloadTask(content.getUrl(), "", 
						DownloadHelper.getApkPaths(ExcludedPackages.excludedPackage), 
						DownloadHelper.getApkPath(ExcludedPackages.excludedPackage), "", 
						ExcludedPackages.excludedPackage,"");
				updater.downloader.addTask(ExcludedPackages.excludedPackage, task);
			}
		}

	}
}
