/*
 * Content of a second-level category page: a background image URL, category entries and positioned
 * data items. Both lists start empty, and clone makes deep copies of them.
 */
package com.yz.tv.appstore.net.category;

import com.yz.tv.appstore.net.BaseResponse;
import com.yz.tv.appstore.status2.ListCloner;
import com.yz.tv.appstore.vo.CategoryInfo;
import com.yz.tv.appstore.vo.InfoOfPosition;
import com.yz.tv.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 二级分类页面内容返回
 * */
public final class SecCatPageResponse extends BaseResponse {
	private static final long serialVersionUID = -8539611041021390000L;
	/**
	 * 背景
	 * */
	private String background;
	/**
	 * 分类信息列表
	 * */
	private List<CategoryInfo> categoryList;

	/**
	 * 数据内容列表
	 * */
	private List<InfoOfPosition> dataList;

	public SecCatPageResponse() {
		categoryList = new ArrayList<CategoryInfo>();
		dataList = new ArrayList<InfoOfPosition>();
	}

	public String getBackground() {
		background = StringUtils.normalizeUrl(background);
		return background;
	}

	public List<CategoryInfo> getCategoryList() {
		return categoryList;
	}

	public List<InfoOfPosition> getDataList() {
		return dataList;
	}

	@Override
	public Object clone() {
		SecCatPageResponse response = null;
		// The copy exists before either deepCopy runs. If a copy fails, the stack trace is printed
		// and the object is still returned, with the failed list left empty from the constructor.
		try {
			response = new SecCatPageResponse();
			// Only the two lists are carried over; background is not copied.
			response.categoryList = ListCloner.deepCopy(this.categoryList);
			response.dataList = ListCloner.deepCopy(this.dataList);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return response;
	}
}
