package com.yz.tv.appstore.net.catapp;

import com.yz.tv.appstore.net.BaseRequest;

/**
 * Paged app list for one category. page and itemsPerPage stay 0 until their setters are called.
 */
public final class CatAppListRequest extends BaseRequest {
	public static final String METHOD = "queryCrackedCatAppList";
	private static final long serialVersionUID = -8317632173884568019L;
	/**
	 * 类目编号
	 */
	private String catCode;
	/**
	 * 分页数据-当前页
	 */
	private int page;
	/**
	 * 分页数据-每页条目数
	 */
	private int itemsPerPage;
	/**
	 * 可选范围score:评分；downloadTimes:下载量；default:默认排序
	 * 例：score_desc(按分数降序)   downloadTimes_asc(按下载量升序)	 
	 */
	private String sort = "score";
	/**
	 * 可选值 : charge（包含：收费，免费），free（免费）
	 */
	private String filter = "free";

	public CatAppListRequest() {
	}

	public void setCatCode(String catCode) {
		this.catCode = catCode;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setItemsPerPage(int itemsPerPage) {
		this.itemsPerPage = itemsPerPage;
	}

	@Override
	public String getCacheKey() {
		// Each page of a category has its own key, e.g. "queryCrackedCatAppList_12_2_100"; sort and
		// filter never change.
		return METHOD + "_" + this.catCode + "_" + this.page + "_" + this.itemsPerPage;
	}

	@Override
	public String getMethod() {
		return METHOD;
	}
}
