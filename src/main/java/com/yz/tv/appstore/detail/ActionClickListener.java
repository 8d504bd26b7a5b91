/*
 * Handles clicks on the detail dialog's action button by switching on the dialog's actionStatus.
 * When hasLocalApk is set, a branch runs a simulated download through the dialog's handler and
 * passes StatusEvents straight to onStatusChanged. Otherwise it logs a statistics event (except in
 * the paused branch), checks the apk URL and the network, and starts a thread that calls
 * DownloadHelper. An installed app is opened, and clicks during installation do nothing.
 */
package com.yz.tv.appstore.detail;

import android.view.View;
import android.widget.Toast;

import com.taobao.statistic.ControlType;
import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.vo.AppInfo;
import com.yz.tv.network.NetworkManager;
import com.yz.tv.util.StringUtils;

/**
 * 安装按钮的点击事件
 */
final class ActionClickListener
implements View.OnClickListener
{
	/**
	 * 详情页实例
	 */
	final DetailDialog dialog;
	
	/**
	 * @param dialog 详情页
	 */
	ActionClickListener(DetailDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v)
	{
		// actionStatus is the value updateAction last resolved, so the branch taken matches the
		// label that showActionView put on the button.
		switch (dialog.actionStatus) 
		{
			case STATUS_DOWNLOAD_WAITING:
			case STATUS_DOWNLOAD_PROGRESS:
				if (dialog.hasLocalApk)
				{
					// Setting cancelled makes any DownloadProgressTask already queued return
					// without work, which ends the simulated progress chain.
					dialog.cancelled = true;
					dialog.handler.removeMessages(0);
					// The event is built from the dialog's own identity, which is the key
					// onStatusChanged compares against; otherwise it would be dropped.
					AppInfo info = new AppInfo(dialog.appInfo.getUniqIdentity());
					StatusEvent e = new StatusEvent(info, AppStatus.DOWNLOAD_CANCEL, 0);
					dialog.onStatusChanged(e);
				}
				else 
				{
					//统计
					PageStatistics.trackEventWithFrom(
							ControlType.Button, "CANCEL", 
							"packageName=" + dialog.appInfo.getUniqIdentity() + ",name=" + StringUtils.encode(dialog.appInfo.getAppName(), "UTF-8"));

					// With no apk URL there is nothing to cancel remotely, so only a short toast
					// is shown.
					if (StringUtils.isEmpty(dialog.appInfo.getApkUrl())) 
					{
						Toast.makeText(dialog.context, dialog.context.getString(R.string.app_res_not_exists), Toast.LENGTH_SHORT).show();
					}
					else
					{
						// When offline, this branch does nothing more; unlike the update and
						// install branches, it does not call checkNetwork.
						if(NetworkManager.getInstance().isConnected())
						{
							new CancelDownloadThread(dialog).start();
						}
					}
				}
				break;
	
			case STATUS_UPDATE:
				if (dialog.hasLocalApk) 
				{
					// cancelled is cleared before the wait event so the tasks queued next are not
					// stopped. The event keeps the current progress, and DownloadResumeTask starts
					// the simulated progress 5000 ms later.
					dialog.cancelled = false;
					AppInfo info = new AppInfo(dialog.appInfo.getUniqIdentity());
					StatusEvent e = new StatusEvent(info, AppStatus.DOWNLOAD_WAIT, dialog.progress);
					dialog.onStatusChanged(e);
					
			    	 //5s后开始下载
					dialog.handler.postDelayed(new DownloadResumeTask(dialog), 5000);
				}
				else 
				{
					//统计
					PageStatistics.trackEventWithFrom(
							ControlType.Button, "UPDATE", 
							"packageName=" + dialog.appInfo.getUniqIdentity() + ",name=" + StringUtils.encode(dialog.appInfo.getAppName(), "UTF-8"));

					if (StringUtils.isEmpty(dialog.appInfo.getApkUrl())) 
					{
						Toast.makeText(dialog.context, dialog.context.getString(R.string.app_res_not_exists), Toast.LENGTH_SHORT).show();
					} 
					else 
					{
						// Offline, checkNetwork(false, false) is called instead of starting the
						// update.
						if(!NetworkManager.getInstance().isConnected())
						{
							ASApplication.getInstance().checkNetwork(false, false);
						}
						else
						{
							// UpdateTask runs on a new thread so the click handler returns at
							// once.
							new Thread(new UpdateTask(dialog)).start();
						}
					}
				}
				break;
	
			case STATUS_DOWNLOAD_PAUSE:
				if (dialog.hasLocalApk)
				{
					// Resuming the simulation needs only a cleared cancelled flag and a new
					// DownloadProgressTask, which continues from the stored progress.
					dialog.cancelled = false;
					dialog.handler.postDelayed(new DownloadProgressTask(dialog), 200);//模拟更新界面
				}
				else
				{
					if (StringUtils.isEmpty(dialog.appInfo.getApkUrl())) 
					{
						Toast.makeText(dialog.context, dialog.context.getString(R.string.app_res_not_exists), Toast.LENGTH_SHORT).show();
					}
					else 
					{
						if(NetworkManager.getInstance().isConnected())
						{
							new ContinueDownloadThread(dialog).start();
						}
					}
				}
				break;
			// Clicks while the app is installing are ignored.
			case STATUS_INSTALLING:
				break;
			case STATUS_INSTALLED:
				dialog.openApp();
				break;
			default:
				// Every other state, including unknown, is treated as a first install; the local
				// path is the same as in the update branch.
				if (dialog.hasLocalApk) 
				{
					dialog.cancelled = false;
					AppInfo info = new AppInfo(dialog.appInfo.getUniqIdentity());
					StatusEvent e = new StatusEvent(info, AppStatus.DOWNLOAD_WAIT, dialog.progress);
					dialog.onStatusChanged(e);
					
			    	 //5s后开始下载
					dialog.handler.postDelayed(new DownloadResumeTask(dialog), 5000);
				}
				else
				{
					//统计
					PageStatistics.trackEventWithFrom(
							ControlType.Button, "INSTALL", 
							"packageName=" + dialog.appInfo.getUniqIdentity() + ",name=" + StringUtils.encode(dialog.appInfo.getAppName(), "UTF-8"));

					// Here the network is checked before the URL, which is the reverse of the
					// update branch. A missing URL is reported through ASApplication.showToast.
					if(!NetworkManager.getInstance().isConnected())
					{
						ASApplication.getInstance().checkNetwork(false, false);
					}
					else
					{
						if (StringUtils.isEmpty(dialog.appInfo.getApkUrl())) 
						{
							ASApplication.showToast(dialog.context.getString(R.string.app_res_not_exists));
						}
						else
						{
							new Thread(new InstallTask(dialog)).start();
						}
					}
				}
				break;
		}
	}

}
