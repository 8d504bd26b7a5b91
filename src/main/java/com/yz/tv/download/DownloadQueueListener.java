/*
 * Callbacks for a download queue; each one carries the caller's key and, for per-item events, the
 * affected DownloadInfo.
 */
package com.yz.tv.download;

import com.yz.tv.download.error.DownloadError;

/**
 * 
 * 
 * 下载队列监听类
 * 
 * 
 * 
 */
public interface DownloadQueueListener {
	
	void onStarted(Object key, DownloadInfo info);

	void onProgress(Object key, DownloadInfo info, int progress);

	void onPaused(Object key, DownloadInfo info);

	void onFinished(Object key, DownloadInfo info);

	void onError(Object key, DownloadInfo info,DownloadError errorCode);
	
	/**
	 * Gets only the key, with no DownloadInfo.
	 */
	void onQueueEmpty(Object key);

	void onAdded(Object key, DownloadInfo info);
}
