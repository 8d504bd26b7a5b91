/*
 * Handles install and uninstall events from the LOCALAPP source, each on a fresh background
 * thread. After an install it publishes INSTALLED status, shows a toast and tracks statistics. It
 * then clears the package from the update and downloading tables, broadcasts app info and deletes
 * the apk files. It reports finished downloads once no task remains. After an uninstall it
 * publishes status, tracks statistics, re-adds a pending update and clears the package from
 * InstallManager's uninstalling set.
 */
package com.yz.tv.appstore.data;

import android.os.Bundle;
import android.util.Log;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.broadcast.AppInfoBroadcaster;
import com.yz.tv.appstore.db.AppDownloadingTable;
import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.status.UpdateInfoManager;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.system.event.AppEventType;
import com.yz.tv.appstore.system.event.EventListener;
import com.yz.tv.appstore.system.event.EventSource;
import com.yz.tv.appstore.vo.AppInfo;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.util.StringUtils;

import java.util.Properties;

final class InstallEventListener implements EventListener {
	@Override
	public final void onEvent(final EventSource group, final AppEventType event, final Bundle bundle) {
		Log.d("appstore.install", " group = " + group + ", event = " + event);
		// Events from any other source are ignored.
		if (group == EventSource.LOCALAPP) {
			// Each event gets its own thread, so two events can be processed at the same time.
			new Thread(new Runnable() {
				@Override
				public final void run() {
					// The package name is read from the bundle inside the thread and may be null.
					// It is passed on unchecked.
					String pkNameString = bundle.getString("packageName");
					if (event == AppEventType.APP_INSTALLED) {
						Log.d("appstore.install", " ------------- " + pkNameString + " installed ------------- ");
						InstalledAppInfo info = InstalledAppCache.loadAppInfo(pkNameString);

						// Status, toast and statistics need the loaded info. Table and file
						// cleanup below run even when it is null.
						if (info != null) {
							StatusEvent statusEvent = new StatusEvent(info, AppStatus.INSTALLED);
							AppStatusHandler.getInstance().changeAppStatus(statusEvent);

							String title = info.getName() + "已添加成功";
							ASApplication.showToast(title);
							// 统计
							String appName = info.getName();
							Properties properties = new Properties();
							// Properties is a Hashtable and rejects null values, hence the ""
							// fallbacks.
							properties.setProperty("packageName", pkNameString == null ? "" : pkNameString);
							properties.setProperty("name", appName == null ? "" : appName);
							properties.setProperty("from", "tvappstore");
							// fromApp and fromPage are attached only when they are non-empty.
							if (!StringUtils.isEmpty(PageStatistics.fromApp)) {
								properties.put("fromapp", PageStatistics.fromApp);
							}
							if (!StringUtils.isEmpty(PageStatistics.fromPage)) {
								properties.put("frompage", PageStatistics.fromPage);
							}
							com.taobao.statistic.PropertyTracker.trackProperties("install", properties);
						} else {
							Log.e("appstore.install", "recived broadcast, but no pakage found , packageName = " + pkNameString);
						}
						// Once installed, the package no longer counts as updatable or
						// downloading.
						if (CouldUpdateTable.exists(pkNameString)) {
							CouldUpdateTable.removeByPackageName(pkNameString);
						}
						if (AppDownloadingTable.exists(pkNameString)) {
							AppDownloadingTable.removeByPackageName(pkNameString);
						}
						new AppInfoBroadcaster(pkNameString).start();
						DownloadHelper.deleteApkFiles(pkNameString);

						// Fires only when no waiting or downloading task is left, so a batch
						// reports once, at its last install.
						if (!DownloadHelper.hasTasks()) {
							ASApplication.onDownloadsFinished();
						}
					} else if (event == AppEventType.APP_UNINSTALLED) {
						Log.d("appstore.install", " ------------- " + pkNameString + " uninstalled ------------- ");
						// The UNINSTALL_SUCCEED event and the statistics are sent only when
						// removeAppInfo returns null.
						InstalledAppInfo info = InstalledAppCache.removeAppInfo(pkNameString);
						if (info == null) {
							StatusEvent statusEvent;
							AppInfo app = new AppInfo(pkNameString);
							statusEvent = new StatusEvent(app, AppStatus.UNINSTALL_SUCCEED);
							AppStatusHandler.getInstance().changeAppStatus(statusEvent);
							// 统计
							Properties properties = new Properties();
							// Skipped for a null package name, since Properties would throw on a
							// null value.
							if (pkNameString != null) {
								properties.setProperty("packageName", pkNameString);
								properties.put("from", "tvappstore");
								if (!StringUtils.isEmpty(PageStatistics.fromApp)) {
									properties.put("fromapp", PageStatistics.fromApp);
								}
								if (!StringUtils.isEmpty(PageStatistics.fromPage)) {
									properties.put("frompage", PageStatistics.fromPage);
								}
								com.taobao.statistic.PropertyTracker.trackProperties("remove", properties);
							}
						}

						// If UpdateInfoManager reports the package as waiting for an update, it is
						// re-added and the count refreshed.
						if (UpdateInfoManager.isWaitUpdate(pkNameString)) {
							UpdateInfoManager.addWaitUpdate(pkNameString);
							UpdateInfoManager.getInstance().notifyCanUpdateAndCount();
						}
						// Lets a later uninstallApp for this package go through again.
						if (InstallManager.uninstallingPackages.contains(pkNameString)) {
							InstallManager.uninstallingPackages.remove(pkNameString);
						}
					}
				}
			}).start();
		}
	}
}
