/*
 * Store details for one app, keyed by a package name fixed at construction. It holds the name,
 * category name and code, icon URL, and a loaded icon bitmap. The icon URL getter passes the
 * stored URL through StringUtils.normalizeUrl and writes the result back, so the field changes on
 * the first read.
 */
package com.yz.tv.appstore.vo;

import android.graphics.Bitmap;

import com.yz.tv.util.StringUtils;

import java.io.Serializable;

public final class AppDetail implements Serializable {
	private static final long serialVersionUID = 6248875810378435304L;

	private String packageName;
	/** 图标地址 */
	private String iconUrl;
	/** 图标 */
	private Bitmap icon;

	/** 应用的名称 */
	private String appName;
	/** 应用类目的名字 */
	private String catName;
	/** 应用类目的编号 */
	private String catCode;

	public AppDetail(String packageName) {
		this.packageName = packageName;
	}

	public final Bitmap getIcon() {
		return icon;
	}

	public final void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public final void setCatCode(String catCode) {
		this.catCode = catCode;
	}

	public final String getCatCode() {
		return catCode;
	}

	public final void setCatName(String catName) {
		this.catName = catName;
	}

	public final String getCatName() {
		return catName;
	}

	public final void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public final String getIconUrl() {
		// Assigns the normalized value back to the field before returning it, so later reads see
		// the normalized form.
		iconUrl = StringUtils.normalizeUrl(this.iconUrl);
		return iconUrl;
	}

	public final void setAppName(String appName) {
		this.appName = appName;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getAppName() {
		return appName;
	}

}
