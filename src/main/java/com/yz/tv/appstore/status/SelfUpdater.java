/*
 * Singleton that starts the self-update check. Its response callback and download listener share
 * this instance to reach downloader and updated, so the chain runs check, then download, then
 * install prompt.
 */
package com.yz.tv.appstore.status;

import com.yz.tv.appstore.net.update.UpdateCheckRequest;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.download.core.DownloadManager;
import com.yz.tv.http.ResponseCallback;

public final class SelfUpdater {
	private static SelfUpdater instance = new SelfUpdater();
	
	DownloadManager downloader = new DownloadManager(new SelfUpdateDownloadListener(this));
	/**
	 * Nothing here resets it once set.
	 */
	boolean updated = false;
	private ResponseCallback callback = new SelfUpdateResponseCallback(this);
	
	public static SelfUpdater getInstance(){
		return instance;
	}
	
	public final void checkSelfUpdate(){
		UpdateCheckRequest request = new UpdateCheckRequest();
		RequestLoader.request(request, callback, false);
	}

	public final boolean isUpdated() {
		return updated;
	}
	
}
