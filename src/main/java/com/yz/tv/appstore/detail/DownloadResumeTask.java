/*
 * Posted 5000 ms after a local-apk install or update click. It clears cancelled, queues the first
 * DownloadProgressTask 200 ms later and reports DOWNLOADING right away at the current progress.
 */
package com.yz.tv.appstore.detail;

import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.vo.AppInfo;

/**
 * 下载恢复任务
 */
final class DownloadResumeTask
implements Runnable
{
	/**
	 * 详情页实例
	 */
	final DetailDialog dialog;
	
	/**
	 * @param dialog 详情页实例
	 */
	DownloadResumeTask(DetailDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void run()
	{
		dialog.cancelled = false;
		//恢复下载任务
		dialog.handler.postDelayed(new DownloadProgressTask(dialog), 200);//模拟更新界面
		AppInfo info = new AppInfo(dialog.appInfo.getUniqIdentity());
		StatusEvent e = new StatusEvent(info, AppStatus.DOWNLOADING, dialog.progress);
		dialog.onStatusChanged(e);
	}
}
