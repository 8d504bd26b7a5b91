/*
 * Home page content: a background image URL, normalized on read, and the list of positioned data
 * items.
 */
package com.yz.tv.appstore.net.home;

import com.yz.tv.appstore.net.BaseResponse;
import com.yz.tv.appstore.vo.InfoOfPosition;
import com.yz.tv.util.StringUtils;

import java.util.List;

/**
 * 首页的数据获取响应
 */
public final class HomePageResponse extends BaseResponse {
	private static final long serialVersionUID = -8600621018209420039L;

	/**
	 * 背景
	 * */
	private String background;
	/**
	 * 首页数据内容列表
	 * */
	private List<InfoOfPosition> dataList;
	
	public String getBackground() {
		background = StringUtils.normalizeUrl(background);
		return background;
	}

	/**
	 * dataList has no initializer, so this returns null until the field is filled.
	 */
	public List<InfoOfPosition> getDataList() {
		return dataList;
	}
	
}
