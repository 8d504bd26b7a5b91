/*
 * Runs one step of a simulated download on the dialog's handler. While not cancelled, each run
 * shows the current progress, posts a new step in 200 ms, sends a DOWNLOADING event and adds one.
 * At 100 it sends INSTALLING and schedules InstallWaitTask 5000 ms later. Starting from 0, that is
 * about 100 steps, roughly 20 seconds.
 */
package com.yz.tv.appstore.detail;

import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.vo.AppInfo;

/**
 * 下载进度模拟任务
 */
final class DownloadProgressTask
implements Runnable
{
	/**
	 * 详情页
	 */
	final DetailDialog dialog;
	
	/**
	 * @param dialog 详情页
	 */
	DownloadProgressTask(DetailDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void run()
	{
		// Once cancelled, no further step is posted, so the chain ends.
		if (!dialog.cancelled) 
		{
			//更新进度
			if (dialog.progress < 100)
			{
				dialog.installProgressBar.setProgress(dialog.progress);
				dialog.handler.postDelayed(new DownloadProgressTask(dialog), 200);
				
				AppInfo info = new AppInfo(dialog.appInfo.getUniqIdentity());
				StatusEvent e = new StatusEvent(info, AppStatus.DOWNLOADING, dialog.progress);
				dialog.onStatusChanged(e);
				
				dialog.progress ++;
			}
			//模拟下载完成
			else 
			{
				dialog.installProgressBar.stopProgress();
				
				AppInfo info = new AppInfo(dialog.appInfo.getUniqIdentity());
				StatusEvent e = new StatusEvent(info, AppStatus.INSTALLING, 0);
				dialog.onStatusChanged(e);
				
				dialog.handler.postDelayed(new InstallWaitTask(this), 5000);
			}
		}
	}
}
