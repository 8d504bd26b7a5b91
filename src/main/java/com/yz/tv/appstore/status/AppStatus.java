/*
 * Enumerates the app lifecycle states. Each state carries a fixed sort coefficient that puts it in
 * one of six tiers, 0, 2, 4, 6, 8 or 10.
 */
package com.yz.tv.appstore.status;

public enum AppStatus {
	INSTALLING(0),
	DOWNLOAD_COMPLETED(0),
	DOWNLOAD_PAUSED(2),
	DOWNLOADING(2), 
	DOWNLOAD_PROGRESS(2),
	DOWNLOAD_START(2),
	DOWNLOAD_WAIT(4),
	WAIT_UPDATE(6),	
	INSTALLED(8),
	UPDATE_CANCEL(8),	
	UNINSTALLING(8),
	UNINSTALL_FAIL(8),
	NAME_CHANGED(8),
	INSTALL_FAILED(10),
	DOWNLOAD_CANCEL(10),
	UNKNOWN(10),
	NOT_INSTALLED(10),
	DOWNLOAD_ERROR(10),	
	UNINSTALL_SUCCEED(10);
	
	private int sortCoef;
	
	AppStatus(int sortCoef) {
		this.sortCoef = sortCoef;
	}

	/**
	 * Returns the tier, for example 2 for every download state and 10 for failed or not-installed
	 * states.
	 */
	public final int getSortCoef() {
		return sortCoef;
	}
	
}
