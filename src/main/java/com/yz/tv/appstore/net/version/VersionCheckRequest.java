/*
 * Batch version check request holding a list of strings for the apps to check; the cache key is
 * the bare method name whatever the list holds.
 */
package com.yz.tv.appstore.net.version;

import com.yz.tv.appstore.net.BaseRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量应用版本检测请求接口
 * */
public final class VersionCheckRequest extends BaseRequest {
	public static final String METHOD = "appVersionCheck";
	private static final long serialVersionUID = -1270551622449920929L;
	/**
	 * 待检测的应用列表
	 */
	private List<String> appVerList = new ArrayList<String>();

	public VersionCheckRequest() {
	}

	public void setAppVerList(List<String> appVerList) {
		// Stores the caller's list itself, not a copy.
		this.appVerList = appVerList;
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
