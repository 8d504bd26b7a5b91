/*
 * Started when a paused download is continued; it calls DownloadHelper.resumeAll, which takes no
 * package, on a separate thread.
 */
package com.yz.tv.appstore.detail;

import com.yz.tv.appstore.data.DownloadHelper;

/**
 * 继续下载线程
 */
final class ContinueDownloadThread
extends Thread
{
	/**
	 * 详情页实例
	 */
	final DetailDialog dialog;
	
	/**
	 * @param dialog 详情页实例
	 */
	ContinueDownloadThread(DetailDialog dialog)
	{
		super();
		
		this.dialog = dialog;
	}
	
	@Override
	public final void run()
	{
		DownloadHelper.resumeAll();
	}
}
