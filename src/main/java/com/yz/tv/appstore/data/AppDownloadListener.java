/*
 * Turns download-queue callbacks into app status events and keeps the downloading table in step,
 * treating sign as the package name in every callback. Adding and starting a task post a status
 * and write the row's state, while progress and pause only post a status. A finished task is
 * installed and removed from the queue. Errors pause the task, cancel it or ask for storage space,
 * depending on the error type. onQueueEmpty settles the package as installed or cancelled, then
 * deletes its APK files and its table row.
 */
package com.yz.tv.appstore.data;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.db.AppDownloadingTable;
import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.status.UpdateInfoManager;
import com.yz.tv.appstore.system.PackageUtil;
import com.yz.tv.appstore.vo.AppDownloadInfo;
import com.yz.tv.appstore.vo.AppInfo;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.download.error.DownloadError;
import com.yz.tv.download.DownloadInfo;
import com.yz.tv.download.DownloadQueueListener;

final class AppDownloadListener implements DownloadQueueListener {
	@Override
	public final void onAdded(Object sign, DownloadInfo downloadTask) {
		AppDownloadInfo downloadInfo = DownloadHelper.toAppInfo(downloadTask);
		downloadInfo.setStatus(AppStatus.DOWNLOAD_WAIT);
		DownloadHelper.postStatusEvent(new StatusEvent(downloadInfo, AppStatus.DOWNLOAD_WAIT));
		
		// A sign that is not a String fails here with ClassCastException, after the status event
		// was already posted.
		String pkName = (String) sign;
		AppDownloadingTable.updateStatus(pkName, "waiting");
	}

	@Override
	public final void onError(Object sign, DownloadInfo downloadTask, DownloadError error) {
		String pkName;
		
		// Unlisted errors keep this tip and post no status; every case except lack of space
		// reaches the toast at the end.
		String tip = AppResources.getString(R.string.unknown_error);
		switch (error) {
		case DOWNLOAD_FILE_BROKEN:
			tip = AppResources.getString(R.string.server_unavailable);
			pkName = (String) sign;
			DownloadHelper.postStatus(new AppInfo(pkName), AppStatus.DOWNLOAD_ERROR);
			// The error status is posted before the cancel, so listeners see DOWNLOAD_ERROR first.
			DownloadHelper.cancelDownload(sign);
			break;
		case DOWNLOAD_STORAGE_FAILED:
		case DOWNLOAD_LACK_OF_SPACE:
			// pause and report the space the package needs
			onPaused(sign, downloadTask);
			error.getDescription();
			// The space asked for is the task size plus the data reserve, e.g. 50,000,000 plus
			// 20,000,000 gives 70,000,000.
			AppStatusHandler.getInstance().showLackSpaceDialog((String) sign, downloadTask.getSize() + PackageUtil.getDataReserveSize());
			// Returning here skips the toast, so the dialog is the only prompt.
			return;
		case DOWNLOAD_FILE_NOT_EXISTS:
			tip = error.getDescription();
			pkName = (String) sign;
			DownloadHelper.postStatus(new AppInfo(pkName), AppStatus.DOWNLOAD_ERROR);
			DownloadHelper.cancelDownload(sign);
			break;
		case DOWNLOAD_NET_FAILED:
			tip = error.getDescription();
			// A network failure posts the paused status through onPaused and still shows the tip.
			onPaused(sign, downloadTask);
			break;
		default:
			break;
		}
		ASApplication.showToast(tip);
	}

	@Override
	public final void onFinished(Object sign, DownloadInfo downloadTask) {
		String pkName = (String) sign;
		// The table row is removed and install started before the task leaves the queue; the
		// INSTALLING status is posted last, after installApp returns, and holds until the system
		// reports the package added.
		AppDownloadingTable.removeByPackageName(pkName);
		InstallManager.installApp(downloadTask);
		DownloadHelper.downloadManager.removeTask(sign);
		
		AppDownloadInfo downloadInfo = DownloadHelper.toAppInfo(downloadTask);
		downloadInfo.setStatus(AppStatus.INSTALLING);
		DownloadHelper.postStatusEvent(new StatusEvent(downloadInfo, AppStatus.INSTALLING));
	}

	@Override
	public final void onStarted(Object sign, DownloadInfo downloadTask) {
		AppDownloadInfo downloadInfo = DownloadHelper.toAppInfo(downloadTask);
		downloadInfo.setStatus(AppStatus.DOWNLOAD_START);
		DownloadHelper.postStatusEvent(new StatusEvent(downloadInfo, AppStatus.DOWNLOAD_START));
		
		String pkName = (String) sign;
		AppDownloadingTable.updateStatus(pkName, "downloading");
	}

	@Override
	public final void onPaused(Object sign, DownloadInfo downloadTask) {
		AppDownloadInfo downloadInfo = DownloadHelper.toAppInfo(downloadTask);
		downloadInfo.setStatus(AppStatus.DOWNLOAD_PAUSED);
		// The pause event carries the progress of the converted info, so a paused bar keeps its
		// position.
		DownloadHelper.postStatusEvent(new StatusEvent(downloadInfo, AppStatus.DOWNLOAD_PAUSED, downloadInfo.getProgress()));
	}

	@Override
	public final void onProgress(Object sign, DownloadInfo downloadTask, int downloadProgress) {
		AppDownloadInfo downloadInfo = DownloadHelper.toAppInfo(downloadTask);
		downloadInfo.setProgress(downloadProgress);
		downloadInfo.setStatus(AppStatus.DOWNLOAD_PROGRESS);
		DownloadHelper.postStatusEvent(new StatusEvent(downloadInfo, AppStatus.DOWNLOAD_PROGRESS, downloadProgress));
	}

	@Override
	public final void onQueueEmpty(Object sign) {
		// A package that has a row in the could-update table is marked waitUpdating whether or not
		// it ends up installed.
		if(CouldUpdateTable.exists((String) sign)) {
			CouldUpdateTable.updateStatus((String)sign, "waitUpdating");
		}
		
		InstalledAppInfo installed = InstalledAppCache.getInstance().getApp((String) sign);
		// An installed package gets INSTALLED through the status handler directly and the update
		// count is refreshed; otherwise the download counts as cancelled and its could-update row
		// is dropped.
		if (installed != null) {
			AppStatusHandler statusHandler = AppStatusHandler.getInstance();
			StatusEvent event = new StatusEvent(installed, AppStatus.INSTALLED);
			statusHandler.changeAppStatus(event);

			UpdateInfoManager.getInstance().notifyCanUpdateAndCount();
		} else {
			DownloadHelper.postStatus(new AppInfo((String) sign), AppStatus.DOWNLOAD_CANCEL);
			if(CouldUpdateTable.exists((String)sign)) {
				CouldUpdateTable.removeByPackageName((String)sign);
			}
		}
		
		// Cleanup runs on both branches, so an emptied queue leaves no APK files or downloading
		// row for the package.
		DownloadHelper.deleteApkFiles((String)sign);
		
		AppDownloadingTable.removeByPackageName((String)sign);
	}

}
