/*
 * Ends the simulated flow: posted 5000 ms after progress reaches 100, it reaches the dialog
 * through the scheduling DownloadProgressTask and sends INSTALLED, which may auto-open the app.
 */
package com.yz.tv.appstore.detail;

import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.vo.AppInfo;

/**
 * 安装等待任务
 */
final class InstallWaitTask
implements Runnable
{
	/**
	 * 上级任务
	 */
	final DownloadProgressTask task;
	
	/**
	 * @param task 上级任务
	 */
	InstallWaitTask(DownloadProgressTask task)
	{
		this.task = task;
	}
	
	@Override
	public final void run() 
	{
		AppInfo appInfo = new AppInfo(task.dialog.appInfo.getUniqIdentity());
		StatusEvent e = new StatusEvent(appInfo, AppStatus.INSTALLED, 0);
		task.dialog.onStatusChanged(e);
	}
}
