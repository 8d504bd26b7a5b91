/*
 * Run on a new thread for a first install. It passes the dialog's package identity, apk URL, name,
 * logo address and size to DownloadHelper.downloadApk, reading appInfo when it runs.
 */
package com.yz.tv.appstore.detail;

import com.yz.tv.appstore.data.DownloadHelper;

/**
 * 安装任务
 */
final class InstallTask
implements Runnable
{
	/**
	 * 详情页实例
	 */
	final DetailDialog dialog;
	
	/**
	 * @param dialog 详情页实例 
	 */
	InstallTask(DetailDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void run() 
	{
		DownloadHelper.downloadApk(
				dialog.appInfo.getUniqIdentity(),
				dialog.appInfo.getApkUrl(),
				dialog.appInfo.getAppName(),
				dialog.appInfo.getLogoAddr(),
				dialog.appInfo.getSize());
	}
}
