/*
 * A list entry for an app. It adds download progress, a timestamp, icon data and a removable flag
 * to AppInfo. Ordering sorts by the status sort coefficient in ascending order, then by time with
 * the newest first. Equality and hash use the package name only.
 */
package com.yz.tv.appstore.vo;

import android.graphics.Bitmap;

/**
 * 将要展示App信息
 * 
 */
public final class AppDisplayInfo extends AppInfo implements Comparable {
	private static final long serialVersionUID = 6868538410960763102L;
	/** 下载进度 */
	private int downloadProgress;
	/** 时间 */
	private long time;
	/** 可否删除 */
	private boolean isCanRemove;
	/** 图标地址 */
	private String iconUrl;

	/** 图标 */
	private Bitmap icon;

	public AppDisplayInfo(String pkName) {
		super(pkName);
		// isSystem still holds AppInfo's default of false here, so isCanRemove starts true, and
		// later setSystem calls do not change it.
		this.isCanRemove = !this.isSystem;
	}

	public final void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final int compareTo(Object another) {
		AppDisplayInfo anotherInfo = (AppDisplayInfo) another;
		// Example: coefficients 1 and 3 give -2, so this entry sorts first. With equal
		// coefficients, times 200 against 100 give -1, so the newer entry sorts first. Only the
		// sign of the long time difference is used, so it is never narrowed to int.
		int result = this.status.getSortCoef()
				- anotherInfo.getStatus().getSortCoef();
		if (result == 0) {
			// 以时间逆序排序
			long coef = this.time - anotherInfo.time;
			if (coef == 0) {
				result = 0;
			} else if (coef > 0) {
				result = -1;
			} else {
				result = 1;
			}
		}

		return result;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	@Override
	public final boolean equals(Object obj) {
		if (null == obj || !(obj instanceof AppDisplayInfo))
			return false;
		return ((AppDisplayInfo) obj).getPkName().equals(this.pkName);
	}

	public final Bitmap getIcon() {
		return icon;
	}

	@Override
	public final int hashCode() {
		return this.pkName.hashCode();
	}

	public final int getDownloadProgress() {
		return downloadProgress;
	}

	public final String getIconUrl() {
		return iconUrl;
	}
}
