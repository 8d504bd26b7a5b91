/*
 * Request for the home page; the type defaults to "homepage" and the device model is taken from
 * Build.MODEL at construction.
 */
package com.yz.tv.appstore.net.home;

import android.os.Build;

import com.yz.tv.appstore.net.BaseRequest;

/**
 * 首页数据请求接口
 * */
public final class HomePageRequest extends BaseRequest {
	private static final String METHOD = "queryCrackedHomePage";
	private static final long serialVersionUID = -8685317325702332462L;
	/**
	 * 在首页默认传homepage
	 * */
	private String type = "homepage";
	/**
	 * 适配范围(比如Build.MODEL：MiBox2S等字符串)
	 */
	private String adapteScope = Build.MODEL;
	
	@Override
	public String getCacheKey() {
		// The key is fixed, so every home page request shares one cache entry.
		return METHOD;
	}

	@Override
	public String getMethod() {
		return METHOD;
	}
}
