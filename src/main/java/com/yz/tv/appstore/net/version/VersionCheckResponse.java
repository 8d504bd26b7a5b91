/*
 * Batch version check result: a list of AppVersion records that starts empty and is returned
 * directly, so callers share the stored list.
 */
package com.yz.tv.appstore.net.version;

import com.yz.tv.appstore.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 批量应用版本检测结果
 * */
public final class VersionCheckResponse extends BaseResponse {
	private static final long serialVersionUID = -9202024920387117452L;

	/**
	 * 应用信息列表
	 * */
	private List<AppVersion> appVerList = new ArrayList<AppVersion>();

	public VersionCheckResponse() {
	}

	public List<AppVersion> getAppVerList() {
		return appVerList;
	}
}
