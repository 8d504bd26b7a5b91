/*
 * One app's version record from a batch version check: identity, category, size, version code,
 * MD5, and download and logo addresses, with the two addresses normalized on read.
 */
package com.yz.tv.appstore.net.version;

import com.yz.tv.util.StringUtils;

import java.io.Serializable;

public final class AppVersion implements Serializable {
	private static final long serialVersionUID = 2112356600982089877L;
	/**
	 * 应用id
	 */
	private int appId;
	/**
	 * 应用的包名称
	 */
	private String uniqIdentity;
	/**
	 * 应用类别
	 */
	private int appType;
	/**
	 * 类目编号
	 */
	private String catCode;
	/**
	 * 类目名称
	 */
	private String catName;
	/**
	 * 应用的资源路径 
	 */
	private String resAddr;
	/**
	 * 应用大小
	 */
	private String size;
	/**
	 * LOGO图标
	 * */
	private String logoAddr;
	/**
	 * 应用的版本号 
	 */
	private String verCode;
	/**
	 * 应用的MD5值 
	 */
	private String md5;
	/**
	 * 应用的名称
	 */
	private String appName;
	
	public String isAppTypeNormal() {
		// Returns a string, not a boolean: appType 1 gives "true", and any other value, including
		// the default 0, gives "false".
		return 1 == appType ? "true" : "false";
	}
	public int getAppType() {
		return appType;
	}
	public String getCatCode() {
		return catCode;
	}
	public String getCatName() {
		return catName;
	}
	public String getSize() {
		return size;
	}
	public String getAppName() {
		return appName;
	}
	public String getUniqIdentity() {
		return uniqIdentity;
	}
	public String getResAddr() {
		// Each call rewrites the field with the normalized URL.
		resAddr = StringUtils.normalizeUrl(resAddr);
		return resAddr;
	}
	public String getLogoAddr() {
		logoAddr = StringUtils.normalizeUrl(logoAddr);
		return logoAddr;
	}
	public String getVerCode() {
		return verCode;
	}
}
