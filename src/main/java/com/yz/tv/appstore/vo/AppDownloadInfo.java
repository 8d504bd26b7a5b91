/*
 * A download request for one app: progress, APK URL, icon URL, and a request time set in UTC
 * milliseconds at creation unless it is overwritten.
 */
package com.yz.tv.appstore.vo;

import com.yz.tv.appstore.data.InstalledAppList;

/**
 * App下载信息
 * 
 */
public final class AppDownloadInfo extends AppInfo {
	/** id */
	private String id;
	/** 进度 */
	private int progress;
	/** 下载地址 */
	private String apkUrl;
	/** 请求时间, 注意为UTC毫秒数 */
	private long requestTime = System.currentTimeMillis();
	/** 图标地址 */
	private String iconUrl;

	public AppDownloadInfo(String pkName) {
		super(pkName);
		// isSystem is set from whether InstalledAppList reports the package as installed.
		this.isSystem = InstalledAppList.isInstalled(pkName);
	}

	public final void setProgress(int progress) {
		this.progress = progress;
	}

	public final int getProgress() {
		return progress;
	}

	public final void setRequestTime(long requestTime) {
		this.requestTime = requestTime;
	}

	public final long getRequestTime() {
		return requestTime;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getIconUrl() {
		return iconUrl;
	}
}
