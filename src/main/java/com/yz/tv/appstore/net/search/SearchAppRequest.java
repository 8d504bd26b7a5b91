/*
 * Search request in which only the keyword can be set; app type "0", sort "score", filter "free",
 * page 1 and 180 items per page are fixed defaults.
 */
package com.yz.tv.appstore.net.search;

import com.yz.tv.appstore.net.BaseRequest;

public final class SearchAppRequest extends BaseRequest {
	public static final String METHOD = "crackedSearchApp";
	private static final long serialVersionUID = -5968460813893355978L;
	/**
	 * 关键字
	 */
	private String keyWord;
	/**
	 * 类型 0全部 1正常 2折包
	 */
	private String appType = "0";
	/**
	 * 语种
	 */
	private String label;
	/**
	 * 排序方式
	 */
	private String sort = "score"; 
	/**
	 * 可选值:charge(收费，包含免费和收费),free（免费）
	 */
	private String filter = "free"; 
	/**
	 * 应用类别
	 */
	private String appClass;
	/**
	 * 每页条目数
	 */
	private int itemsPerPage = 180;
	/**
	 * 当前页
	 */
	private int page = 1;

	public SearchAppRequest() {
	}

	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}

	@Override
	public String getCacheKey() {
		// label and appClass have no setters, so keyword "abc" gives
		// "crackedSearchApp_abc_null_null"; page is not part of the key.
		return METHOD + "_" + this.keyWord + "_" + this.label + "_" + this.appClass;
	}

	@Override
	public String getMethod() {
		return METHOD;
	}
}
