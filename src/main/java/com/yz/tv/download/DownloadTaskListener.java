/*
 * Callbacks for a single download task's lifecycle, each tagged with the caller's key and most
 * passing the DownloadTask itself.
 */
package com.yz.tv.download;

import com.yz.tv.download.error.DownloadError;

public interface DownloadTaskListener
{
    public abstract void onStarted(Object key, DownloadTask fileInfo);
    
    public abstract void onProgress(Object key, DownloadTask fileInfo,
            int progress);
    
    public abstract void onPaused(Object key, DownloadTask fileInfo);
    
    public abstract void onFinished(Object key, DownloadTask fileInfo);
    
    /**
     * onInterrupted and onCancelled get only the key, unlike the other callbacks, which also pass
     * the task.
     */
    public abstract void onInterrupted(Object key);
    
    public abstract void onCancelled(Object key);
    
    public abstract void onError(Object key, DownloadTask fileInfo,
            DownloadError errorCode);
}
