/*
 * Static facade over the single DownloadManager that DownloadNetworkListener also drives. Update
 * candidates from CouldUpdateTable, or direct calls, become DownloadTasks through downloadApk,
 * which also records each new package in AppDownloadingTable. Task state changes flow back through
 * AppDownloadListener and out as StatusEvents via postStatus/postStatusEvent. The path helpers
 * look for an apk or its partial .tmp file on external storage first, then in the app's files
 * directory.
 */
package com.yz.tv.appstore.data;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.db.AppDownloadingTable;
import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.status.UpdateInfoManager;
import com.yz.tv.appstore.system.DeviceInfo;
import com.yz.tv.appstore.vo.AppInfo;
import com.yz.tv.appstore.vo.AppDownloadInfo;
import com.yz.tv.database.Record;
import com.yz.tv.download.DownloadInfo;
import com.yz.tv.download.core.DownloadManager;
import com.yz.tv.download.DownloadTask;
import com.yz.tv.network.NetworkListener;
import com.yz.tv.network.NetworkManager;
import com.yz.tv.util.StringUtils;

import java.io.File;
import java.util.List;

public final class DownloadHelper {

	/**
	 * Must stay above downloadManager: static initializers run in textual order, so moving it
	 * below would pass null to the constructor.
	 */
	private static AppDownloadListener downloadListener = new AppDownloadListener();
	static DownloadManager downloadManager = new DownloadManager(downloadListener);

	/**
	 * Only attached to NetworkManager once register() is called.
	 */
	static NetworkListener networkListener = new DownloadNetworkListener();

	public static int getDownloadStatus(Object key) {
		return downloadManager.getStatus(key);
	}

	/**
	 * Casts to DownloadTask, so any other DownloadInfo type throws ClassCastException. Package
	 * name, title, progress, size and status are copied into the view object.
	 */
	static AppDownloadInfo toAppInfo(DownloadInfo info) {
		DownloadTask task = (DownloadTask) info;
		AppDownloadInfo appInfo = new AppDownloadInfo(task.getPackageName());
		appInfo.setName(task.getTitle());
		appInfo.setProgress(task.getProgress());
		appInfo.setSize(task.getSize());
		appInfo.setStatus(task.getStatus());
		return appInfo;
	}

	public static void register() {
		NetworkManager.getInstance().addListener(networkListener);
	}

	static void postStatusEvent(StatusEvent event) {
		AppStatusHandler.getInstance().changeAppStatus(event);
	}

	static void postStatus(AppInfo app, AppStatus status) {
		StatusEvent event = new StatusEvent(app, status);
		AppStatusHandler.getInstance().changeAppStatus(event);
	}

	/**
	 * Without a CouldUpdateTable row it only shows a toast. Either way the update count is
	 * refreshed afterwards.
	 */
	public static void updateApp(String pkname) {
		Record r = CouldUpdateTable.findByPackageName(pkname);
		if (r == null) {
			String wrong = AppResources.getString(R.string.updateinfo_invalid);
			ASApplication.showToast(wrong);
		} else {
			// Columns are cast directly, so a null column passes null on. updateAll uses
			// String.valueOf instead, which turns null into the text "null".
			String apkurl = (String) r.getValue("apkurl");
			String iconUrl = (String) r.getValue("appIconUrl");
			String appName = (String) r.getValue("appName");
			String size = (String) r.getValue("size");
			downloadApk(pkname, apkurl, appName, iconUrl, size);
			// Marking the row "updating" is what makes updateAll skip it later.
			CouldUpdateTable.updateStatus(pkname, "updating");
		}
		UpdateInfoManager.getInstance().notifyCanUpdateAndCount();
	}

	public static void downloadApk(String packagename, String apkurl, String appName, String icon, String size) {
		// A package already downloading or waiting is ignored, so repeated taps never queue a
		// second task.
		if (downloadManager.isDownloading(packagename) || downloadManager.isWaiting(packagename)) {
			return;
		}
		// This is "none" when no apk or .tmp file exists yet, and that value is what the task
		// receives. Both candidate locations also go in through getApkPaths.
		String pathname = getApkPath(packagename);
		// The encoded URL is also the one written to AppDownloadingTable.
		String url = StringUtils.encodeUrl(apkurl);

		DownloadTask task = new DownloadTask(url, icon, getApkPaths(packagename), pathname, appName, packagename, DownloadTask.DEFAULT_TYPE);
		task.setSize(size);
		downloadManager.addTask(packagename, task);

		// An existing row is left untouched, so re-queuing after a restart keeps the stored data.
		// New rows start as "waiting".
		if (!AppDownloadingTable.exists(packagename)) {
			AppDownloadingTable.addRecord(packagename, url, icon, appName, task.getProgress(), task.getCreateTime(), "waiting", size);
		}
	}

	public static void setAutoDownload(boolean auto) {
		downloadManager.setAutoDownload(auto);
	}

	/**
	 * Rows already marked "updating" are skipped. The count is refreshed once after the loop, and
	 * only if the table had rows.
	 */
	public static void updateAll() {
		List<Record> list = CouldUpdateTable.listAll();
		if (list.size() > 0) {
			for (Record r : list) {
				if (!String.valueOf(r.getValue("status")).equals("updating")) {
					String pkname = String.valueOf(r.getValue("packagename"));
					String apkurl = String.valueOf(r.getValue("apkurl"));
					String iconUrl = String.valueOf(r.getValue("appIconUrl"));
					String appName = String.valueOf(r.getValue("appName"));
					String size = String.valueOf(r.getValue("size"));
					downloadApk(pkname, apkurl, appName, iconUrl, size);
					CouldUpdateTable.updateStatus(pkname, "updating");
				}
			}
			UpdateInfoManager.getInstance().notifyCanUpdateAndCount();
		}
	}

	public static void cancelDownload(Object dataID) {
		downloadManager.cancel(dataID);
	}

	/**
	 * True only while a partial .tmp file exists. A finished apk with no .tmp gives false.
	 */
	public static boolean hasApkFile(String pkname) {
		String pathname = getApkPath(pkname);
		String temppath = pathname + ".tmp";
		File tempfile = new File(temppath);
		return tempfile.exists() && tempfile.isFile();
	}

	public static List<DownloadTask> getWaitingTasks() {
		return downloadManager.getWaitingTasks();
	}

	/**
	 * Deletes the apk and the .tmp file only at the location getApkPath resolves.
	 */
	public static void deleteApkFiles(String pkname) {
		String pathname = getApkPath(pkname);
		File apkfile = new File(pathname);
		String temppath = pathname + ".tmp";
		File tempfile = new File(temppath);
		if (apkfile.exists() && apkfile.isFile()) {
			apkfile.delete();
		}
		if (tempfile.exists() && tempfile.isFile()) {
			tempfile.delete();
		}
	}

	// Path of an existing apk or partial (.tmp) download, external storage first; "none" if neither exists.
	public static String getApkPath(String pkname) {

		final DeviceInfo deviceInfo = ASApplication.getInstance().getDeviceInfo();
		String path = null;
		// The external directory is searched only while the sdcard is mounted. The .apk name is
		// returned even when only the .tmp exists: with just /files/a.b.apk.tmp present, "a.b"
		// yields /files/a.b.apk, and callers append ".tmp" themselves.
		if (DeviceInfo.isSdcardMounted()) {
			path = DeviceInfo.getAppStoreDir() + pkname + ".apk";
			File apkFile = new File(path);
			if (apkFile.exists() && apkFile.isFile()) {
				return path;
			} else {
				String temppath = path + ".tmp";
				File tempfile = new File(temppath);
				if (tempfile.exists() && tempfile.isFile()) {
					return path;
				}
			}
		}
		path = deviceInfo.getFilesDirPath() + pkname + ".apk";
		File apkFile = new File(path);
		if (apkFile.exists() && apkFile.isFile()) {
			return path;
		} else {
			String temppath = path + ".tmp";
			File tempfile = new File(temppath);
			if (tempfile.exists() && tempfile.isFile()) {
				return path;
			}
		}
		return "none";
	}

	public static List<DownloadTask> getDownloadingTasks() {
		return downloadManager.getDownloadingTasks();
	}

	/**
	 * True if at least one task is waiting or downloading.
	 */
	public static boolean hasTasks() {
		return downloadManager.getWaitingTasks().size() > 0 || downloadManager.getDownloadingTasks().size() > 0;
	}

	/**
	 * Index 0 is external and index 1 is internal, the same order getApkPath searches. The array
	 * is built without checking whether the sdcard is mounted.
	 */
	public static String[] getApkPaths(String pkname) {
		String[] path = new String[2];
		final DeviceInfo deviceInfo = ASApplication.getInstance().getDeviceInfo();
		path[0] = DeviceInfo.getAppStoreDir() + pkname + ".apk";
		path[1] = deviceInfo.getFilesDirPath() + pkname + ".apk";
		return path;
	}

	public static void resumeAll() {
		// Passes false. Only DownloadNetworkListener passes true, and only on a none-to-wifi
		// transition.
		downloadManager.resumeAll(false);
	}
}
