/*
 * Maps a download or install AppStatus to the state the UI should show for one package.
 */
package com.yz.tv.appstore.status2;

import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.InstalledAppCache;

public final class InstallStatusResolver {

	/**
	 * The first matching branch wins. DOWNLOAD_COMPLETED is grouped with INSTALLING because
	 * installing follows a finished download. When no status matches, including null, the
	 * installed-app cache decides: an installed package listed in CouldUpdateTable gives
	 * STATUS_UPDATE, any other installed package gives STATUS_INSTALLED, and one that is not
	 * installed stays STATUS_NOT_INSTALL.
	 */
	public static AppUiStatus resolveStatus(AppStatus status, String packageName) {
		AppUiStatus uiStatus = AppUiStatus.STATUS_NOT_INSTALL;
		if (status == AppStatus.DOWNLOADING || status == AppStatus.DOWNLOAD_START
				|| status == AppStatus.DOWNLOAD_PROGRESS) {
			uiStatus = AppUiStatus.STATUS_DOWNLOAD_PROGRESS;
		} else if (status == AppStatus.DOWNLOAD_WAIT) {
			uiStatus = AppUiStatus.STATUS_DOWNLOAD_WAITING;
		} else if (status == AppStatus.INSTALLING || status == AppStatus.DOWNLOAD_COMPLETED) {
			uiStatus = AppUiStatus.STATUS_INSTALLING;
		} else if (status == AppStatus.DOWNLOAD_PAUSED) {
			uiStatus = AppUiStatus.STATUS_DOWNLOAD_PAUSE;
		} else if (status == AppStatus.INSTALLED) {
			uiStatus = AppUiStatus.STATUS_INSTALLED;
		} else if (status == AppStatus.WAIT_UPDATE) {
			uiStatus = AppUiStatus.STATUS_UPDATE;
		} else if (status == AppStatus.UNINSTALLING) {
			uiStatus = AppUiStatus.STATUS_UNINSTALLING;
		} else if (InstalledAppCache.containsPackage(packageName)) {
			uiStatus = CouldUpdateTable.exists(packageName) ? AppUiStatus.STATUS_UPDATE
					: AppUiStatus.STATUS_INSTALLED;
		}
		return uiStatus;

	}
}
