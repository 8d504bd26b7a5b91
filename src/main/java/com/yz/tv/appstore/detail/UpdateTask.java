/*
 * Run on a new thread by the update click; it calls DownloadHelper.updateApp with the dialog's
 * package identity.
 */
package com.yz.tv.appstore.detail;

import com.yz.tv.appstore.data.DownloadHelper;

/**
 * 更新任务
 */
final class UpdateTask
implements Runnable
{
	/**
	 * 详情页实例
	 */
	final DetailDialog dialog;
	
	/**
	 * @param dialog 详情页实例
	 */
	UpdateTask(DetailDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void run() 
	{
		DownloadHelper.updateApp(dialog.appInfo.getUniqIdentity());
	}
}
