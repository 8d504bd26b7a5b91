/*
 * Drives the periodic update check and broadcasts its outcome. schedulePeriodicCheck runs a timer
 * task that sends every installed package and version to the server, unless a check is already in
 * flight. UpdateCheckCallback stores the answer and calls notifyCanUpdateAndCount. That call
 * clears the in-flight flag, posts WAIT_UPDATE for each waiting record through AppStatusHandler,
 * and hands the count to UpdateCountListeners on the main thread. The static helpers read and edit
 * CouldUpdateTable directly.
 */
package com.yz.tv.appstore.status;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.net.version.VersionCheckRequest;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.vo.AppDownloadInfo;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.database.Record;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 安装app更新状态的管理类
 */
public final class UpdateInfoManager extends Handler {
	private static UpdateInfoManager instance = new UpdateInfoManager();
	/**
	 * One shared timer thread runs every scheduled check.
	 */
	private static final Timer timer = new Timer();
	private Set<UpdateCountListener> listeners = new HashSet<UpdateCountListener>();
	
	/**
	 * True from sending a request until notifyCanUpdateAndCount; guarded by checkLock so
	 * overlapping timer runs skip.
	 */
	boolean checking = false;
	Object checkLock = new Object();

	private UpdateInfoManager() {
		super(Looper.getMainLooper());
	}
	
	public static UpdateInfoManager getInstance() {
		return instance;
	}

	/**
	 * Builds a display record for one waiting row; a version code that fails to parse falls back
	 * to 10.
	 */
	private static AppDownloadInfo toAppInfo(Record record) {
		String pkName = (String) record.getValue("packagename");
		AppDownloadInfo info = new AppDownloadInfo(pkName);
		info.setIconUrl((String) record.getValue("appIconUrl"));
		info.setName((String) record.getValue("appName"));
		info.setSizeString((String) record.getValue("size"));
		try {
			info.setVersionCode(Integer.parseInt((String) record.getValue("appVerCode")));
		} catch (NumberFormatException e) { info.setVersionCode(10); }
		info.setStatus(AppStatus.WAIT_UPDATE);
		return info;
	}
	
	public static void addListener(UpdateCountListener listener) {
		instance.listeners.add(listener);
	}
	
	public static boolean isWaitUpdate(String pkName) {
		return CouldUpdateTable.exists(pkName);
	}
	
	public static void removeListener(UpdateCountListener listener) {
		if(instance.listeners.contains(listener)) {			
			instance.listeners.remove(listener);
		}
	}
	
	/**
	 * Deletes the CouldUpdateTable rows for pkName rather than adding any.
	 */
	public static void addWaitUpdate(String pkName) {
		CouldUpdateTable.removeByPackageName(pkName);
	}
	
	public static Set<String> getWaitUpdateAppSet() {
		Set<String> result = new HashSet<String>();
		List<Record> list = CouldUpdateTable.listWaitingUpdate();
		// A null list yields an empty set.
		if(list == null) {
			result = new HashSet<String>();
		} else {
			String packageName;
			for(Record record : list) {
				packageName = (String) record.getValue("packagename");
				result.add(packageName);
			}
		}
		
		return result;
	}


	static List<String> getAppInfoWaitCheck() {
		List<String> result = new ArrayList<String>();

		Collection<InstalledAppInfo> apps = InstalledAppCache.getInstance().getAllApps();
		if(apps != null) {
			for(InstalledAppInfo app : apps) {			
				// Each entry has the form "package:versionCode", for example "a.b:12".
				result.add(app.getPkName() + ":" + app.getVersionCode());
			}
			Log.i("appstore.update","UpdateInfoManager.getAppInfoWaitCheck  size = "+result.size());
			return result;
		} else {
			return result;
		}
	}

	public final void schedulePeriodicCheck() {
		// The first run comes 60,000 ms after scheduling, then every 43,200,000 ms. Each call to
		// this method adds another task to the shared timer.
		timer.schedule(new TimerTask() {
			@Override
			public final void run() {
				Log.i("appstore.update","UpdateInfoManager.checkUpdate  isChecking = "+checking);
				synchronized (checkLock) {
					// The flag is tested and set inside one synchronized block, so two runs cannot
					// both start a request.
					if (checking) 
						return;
					else {						
						checking = true;
					} 
				}
				List<String> requestPara = UpdateInfoManager.this.getAppInfoWaitCheck();
				VersionCheckRequest request = new VersionCheckRequest();
				request.setAppVerList(requestPara);
				RequestLoader.request(request, new UpdateCheckCallback(UpdateInfoManager.this), false);
			}

		}, 60 * 1000, 1000 * 60 * 60 * 12); //每次轮询间隔12小时
	}
	

	public final void notifyCanUpdateAndCount() {
		synchronized (checkLock) {
			checking = false; //不论成功或失败
		}
		
		// Each waiting record becomes a WAIT_UPDATE event, so getStatus reports WAIT_UPDATE for it
		// right away.
		List<Record> list = CouldUpdateTable.listWaitingUpdate();
		
		for(Record record : list){
			AppDownloadInfo appInfo = toAppInfo(record);
			AppStatusHandler.getInstance().changeAppStatus(new StatusEvent(appInfo, AppStatus.WAIT_UPDATE));
		}
		
		Message msg = instance.obtainMessage();
		// The count travels in arg1; for example, three waiting rows reach each listener as
		// onUpdateCount(3).
		msg.arg1 = list.size();
		sendMessage(msg);		
		Log.i("appstore.update","UpdateInfoManager.notifyCanUpdateAndCount  count = "+list.size());
	}
	
	@Override
	public final void handleMessage(Message msg) {
		// Every message on this handler is treated as a count update.
		for(UpdateCountListener listener : listeners) {
			listener.onUpdateCount(msg.arg1);
		}
	}

}
