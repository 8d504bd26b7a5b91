/*
 * Self-update check request. The constructor fills in the running app's version name, a package
 * name and the OS code "a", and the cache key is the fixed method name.
 */
package com.yz.tv.appstore.net.update;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.ExcludedPackages;
import com.yz.tv.appstore.net.BaseRequest;

public final class UpdateCheckRequest extends BaseRequest {
	public static final String METHOD = "appStoreUpdateCheck";
	private static final long serialVersionUID = -5887472178504437013L;
	/**
	 * 版本号
	 */
	private String version;
	/**
	 * 包名
	 */
	private String packageName;
	/**
	 * 系统类型，固定为：a，表示Android
	 */
	private String os;
	
	public UpdateCheckRequest() {
		// ASApplication.getInstance() must return an instance with version info here, or
		// construction fails.
		this.version = ASApplication.getInstance().getVersionInfo().getVersionName();
		this.packageName = ExcludedPackages.excludedPackage;
		this.os = "a";
	}

	@Override
	public String getCacheKey() {
		return METHOD;
	}

	@Override
	public String getMethod() {
		return METHOD;
	}
}
