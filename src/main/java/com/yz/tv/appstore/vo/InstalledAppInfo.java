/*
 * An AppInfo for an app already on the device, adding the install time that the caller sets.
 */
package com.yz.tv.appstore.vo;

/**
 * 已安装App信息
 *
 */
public final class InstalledAppInfo extends AppInfo {
	/** 安装时间 */
	private long installTime;

	public InstalledAppInfo(String pkName) {
		super(pkName);
	}

	public final void setInstallTime(long installTime) {
		this.installTime = installTime;
	}

	public final long getInstallTime() {
		return installTime;
	}

}
