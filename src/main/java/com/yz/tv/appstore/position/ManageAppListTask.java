/*
 * Builds the app management list off the UI thread by merging running download tasks, waiting
 * download tasks and installed apps into one list of display entries, each with a status. A shared
 * set of package names keeps only the first entry for each package, so the order of the three
 * loops decides which source wins. The finished list is handed to the callback on the UI thread.
 */
package com.yz.tv.appstore.position;

import android.os.AsyncTask;
import android.util.Log;

import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.status.UpdateInfoManager;
import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.vo.AppDisplayInfo;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.download.DownloadTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ManageAppListTask extends AsyncTask{

	private ListResultCallback callback;

	/**
	 * A null callback is allowed; the result is then dropped.
	 */
	public ManageAppListTask(ListResultCallback callback) {
		super();
		this.callback = callback;
	}
		
	/**
	 * Copies the task's title, size, version, system flag, icon, creation time and progress; the
	 * version code is cast to int.
	 */
	private static void copyTaskInfo(DownloadTask task, AppDisplayInfo info){
		info.setName(task.getTitle());
		info.setSize(task.getSize());
		info.setVersionCode((int) task.getVersionCode());
		info.setSystem(task.isSystemApp());
		
		info.setIconUrl(task.getIconUrl());
		info.setTime(task.getCreateTime());
		info.setDownloadProgress(task.getProgress());
	}

	/**
	 * Each package appears once, and the first source wins: downloading tasks, then waiting tasks,
	 * then installed apps. An installed app that also has a download task is listed with the task's
	 * status, not INSTALLED.
	 */
	@Override
	protected final Object doInBackground(Object... params) {
		long start = System.currentTimeMillis();
		
		List<AppDisplayInfo> result = new ArrayList();
		// Holds the package names already added; every loop checks this set and adds to it.
		Set<String> idSet = new HashSet();
		
		for(DownloadTask task : DownloadHelper.getDownloadingTasks()){
			if(task == null){
				continue;
			}
			if(idSet.contains(task.getPackageName())){
				continue;
			}
			
			AppDisplayInfo info = new AppDisplayInfo(task.getPackageName());
			copyTaskInfo(task, info);
			
			// A downloading task shows INSTALLING or DOWNLOAD_PAUSED when the status handler
			// reports that status, and DOWNLOAD_PROGRESS for any other status.
			switch(AppStatusHandler.getStatus(info.getPkName())){
				case INSTALLING:
					info.setStatus(AppStatus.INSTALLING);
					break;
				case DOWNLOAD_PAUSED:
					info.setStatus(AppStatus.DOWNLOAD_PAUSED);
					break;
				default:
					info.setStatus(AppStatus.DOWNLOAD_PROGRESS);
					break;
			}
			
			idSet.add(task.getPackageName());
			result.add(info);
		}
		
		
		for(DownloadTask task : DownloadHelper.getWaitingTasks()){
			if(task == null){
				continue;
			}
			if(idSet.contains(task.getPackageName())){
				continue;
			}
			
			AppDisplayInfo info = new AppDisplayInfo(task.getPackageName());
			copyTaskInfo(task, info);
			// Waiting tasks always show DOWNLOAD_WAIT, whatever the status handler reports.
			info.setStatus(AppStatus.DOWNLOAD_WAIT);
			
			idSet.add(task.getPackageName());
			result.add(info);
		}
		
		Collection<InstalledAppInfo> installedApps = InstalledAppCache.getInstance().getAllApps();
		Set<String> appUpdateList = UpdateInfoManager.getWaitUpdateAppSet();
		
		
		
		for(InstalledAppInfo app : installedApps){
			if(app == null){
				continue;
			}
			if(idSet.contains(app.getPkName())){
				continue;
			}
			
			// system apps are listed only when an update is waiting
			boolean waitUpdate = appUpdateList.contains(app.getPkName());
			// A non-system app is listed as INSTALLED, or as WAIT_UPDATE when its package is in
			// the update set.
			if(!app.isSystem() || waitUpdate){
				AppDisplayInfo installedInfo = new AppDisplayInfo(app.getPkName());
				installedInfo.setName(app.getName());
				installedInfo.setSize(app.getSize());
				installedInfo.setTime(app.getInstallTime());
				installedInfo.setSystem(app.isSystem());
				installedInfo.setStatus(waitUpdate ? AppStatus.WAIT_UPDATE : AppStatus.INSTALLED);
				
				idSet.add(app.getPkName());
				result.add(installedInfo);
			}
		}
		
		long spend = System.currentTimeMillis() - start;
		Log.d("appstore.speed", " got manage applist , spend = " + spend + " , result.size = " + result.size());
		return result;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// Runs on the UI thread after doInBackground, whose result is always a list of
		// AppDisplayInfo.
		List<AppDisplayInfo> applist = (List<AppDisplayInfo>)result;
		if(callback != null){
			callback.onListReady(applist);
		}
	}

}
