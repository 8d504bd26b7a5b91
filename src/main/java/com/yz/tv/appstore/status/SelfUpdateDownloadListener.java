/*
 * Receives download events for the self-update download queue, and only completion acts. On
 * completion it passes the downloaded file to AppStatusHandler, which shows the install prompt on
 * the main thread.
 */
package com.yz.tv.appstore.status;

import android.util.Log;

import com.yz.tv.download.DownloadInfo;
import com.yz.tv.download.DownloadQueueListener;
import com.yz.tv.download.DownloadTask;
import com.yz.tv.download.error.DownloadError;

final class SelfUpdateDownloadListener implements DownloadQueueListener{
	final SelfUpdater updater;

	SelfUpdateDownloadListener(SelfUpdater updater){
		this.updater = updater;
	}

	@Override
	public final void onFinished(Object token, DownloadInfo info) {
		// Casts to DownloadTask, so every finished item in this queue must be one; the url is only
		// logged.
		String url = ((DownloadTask)info).getUrl();
		Log.i("appstore.updateself", "downloadFinish url-"+token+" , url-"+url);
		// the installer takes the downloaded file, not the url it came from
		AppStatusHandler.getInstance().showUpdateDialog(info.getFilePath());
	}

	@Override
	public final void onQueueEmpty(Object token) { }

	@Override
	public final void onAdded(Object token, DownloadInfo info) {}

	@Override
	public final void onError(Object token, DownloadInfo info, DownloadError error) { }

	@Override
	public final void onProgress(Object token, DownloadInfo info, int progress) { }

	@Override
	public final void onPaused(Object token, DownloadInfo info) { }

	@Override
	public final void onStarted(Object token, DownloadInfo info) { }

}
