/*
 * One application entry in a category listing, with id, names, download count and image URLs. The
 * icon and logo getters normalize their URL on each read and keep the result in the field.
 */
package com.yz.tv.appstore.net.catapp;

import com.yz.tv.util.StringUtils;

public final class CatAppItem{
	/**
	 * 应用id
	 */
	private String appId;
	/**
	 * 应用中文名称
	 */
	private String name;
	/**
	 * 下载总次数
	 */
	private int downloadTimes;
	/**
	 * 应用首页专题详情图标（小图标）
	 * */
	private String appSubjectIcon;
	/**
	 * 应用详情图标
	 * */
	private String appDetailIcon;
	/**
	 * LOGO图标
	 * */
	private String logo;
	private String uniqIdentity;
	
	public String getUniqIdentity() {
		return uniqIdentity;
	}

	/**
	 * 下载总次数
	 * */
	public int getDownloadTimes() {
		return downloadTimes;
	}

	/**
	 * 应用id
	 */
	public String getAppId() {
		return appId;
	}
	/**
	 * 应用中文名称
	 */
	public String getName() {
		return name;
	}
	
	public String getSubjectIcon() {
		// The normalized URL overwrites the stored value, so later reads start from it.
		appSubjectIcon = StringUtils.normalizeUrl(appSubjectIcon);
		return appSubjectIcon;
	}
	
	public String getLogo() {
		logo = StringUtils.normalizeUrl(logo);
		return logo;
	}
}
