/*
 * Result of a category app-list query: the category description, one page of CatAppItem entries,
 * and paging counters.
 */
package com.yz.tv.appstore.net.catapp;

import com.yz.tv.appstore.net.BaseResponse;
import com.yz.tv.appstore.vo.CategoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类下的应用列表结果
 * */
public final class CatAppListResponse extends BaseResponse {
	private static final long serialVersionUID = -7994224966257775L;
	
	private CategoryInfo catDesc;
	/**
	 * Starts as an empty list, so a new response returns an empty list rather than null; catDesc
	 * has no initializer and may be null.
	 */
	private List<CatAppItem> appList = new ArrayList<CatAppItem>();

	private int items;
	private int page;
	private int itemsPerPage;

	
	public CatAppListResponse() {
	}
	public CategoryInfo getCatDesc() {
		return catDesc;
	}
	public List<CatAppItem> getAppList() {
		return appList;
	}
	public int getItems() {
		return items;
	}
	/**
	 * 当前页
	 * */
	public int getPage() {
		return page;
	}
	
}
