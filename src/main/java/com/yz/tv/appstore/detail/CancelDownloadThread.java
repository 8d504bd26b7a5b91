/*
 * Calls DownloadHelper.cancelDownload for the dialog's package on its own thread;
 * ActionClickListener starts it when a remote download is cancelled.
 */
package com.yz.tv.appstore.detail;

import com.yz.tv.appstore.data.DownloadHelper;

/**
 * 取消下载线程
 */
final class CancelDownloadThread
extends Thread
{
	/**
	 * 详情页实例
	 */
	final DetailDialog dialog;
	
	/**
	 * @param dialog 详情页实例
	 */
	CancelDownloadThread(DetailDialog dialog)
	{
		super();
		
		this.dialog = dialog;
	}
	
	@Override
	public final void run()
	{
		DownloadHelper.cancelDownload(dialog.appInfo.getUniqIdentity());
	}
}
