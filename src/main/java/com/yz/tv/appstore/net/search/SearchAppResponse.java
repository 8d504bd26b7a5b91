/*
 * Search result with a page of matching apps, a hot list and paging totals; only the matching app
 * list is exposed.
 */
package com.yz.tv.appstore.net.search;

import com.yz.tv.appstore.net.BaseResponse;

import java.util.ArrayList;
import java.util.List;

public final class SearchAppResponse extends BaseResponse {
	private static final long serialVersionUID = -5409448292715238665L;

	/**
	 * 是否是正常应用  0 正常,1 折包
	 */
	private int isNormal;
	
	/**
	 * 应用列表
	 */
	private List<AppInfo> appList;
	
	/**
	 * 热搜列表
	 */
	private List<AppInfo> hotList;
	private int hasResult = 1;
	
	/**
	 * 查询结果的总数
	 */
	private long items;
	/**
	 * 查询结果的页数
	 */
	private int page;
	/**
	 * 查询结果每页条数
	 */
	private int itemsPerPage;
	
	/**
	 * Both lists start empty, so getAppList returns an empty list rather than null for a new
	 * response.
	 */
	public SearchAppResponse() {
		appList = new ArrayList<AppInfo>();
		hotList = new ArrayList<AppInfo>();
	}

	public List<AppInfo> getAppList() {
		return appList;
	}

}
