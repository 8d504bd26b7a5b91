/*
 * Request for a second-level category page, keyed by the category code given to the constructor;
 * the device model is read from Build.MODEL when the object is built.
 */
package com.yz.tv.appstore.net.category;

import android.os.Build;

import com.yz.tv.appstore.net.BaseRequest;

public final class SecCatPageRequest extends BaseRequest {
	public static final String METHOD = "queryCrackedSecCatPage";
	private static final long serialVersionUID = 7177075203124442563L;
	/**
	 * 类目编号
	 */
	private String type;
	/**
	 * 适配范围(比如Build.MODEL：MiBox2S等字符串)
	 */
	private String adapteScope = Build.MODEL;

	public SecCatPageRequest(String catCode) {
		this.type = catCode;
	}

	@Override
	public String getCacheKey() {
		// For example, code "12" gives "queryCrackedSecCatPage_12"; the model does not enter the
		// key.
		return METHOD + "_" + this.type;
	}

	@Override
	public String getMethod() {
		return METHOD;
	}

}
