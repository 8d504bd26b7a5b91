package com.yz.tv.appstore.net.search;

import com.yz.tv.util.StringUtils;

import java.io.Serializable;

/**
 * Serializable search result entry. Of its many fields, only appId, name, uniqIdentity and logo
 * have getters.
 */
public final class AppInfo implements Serializable {
	private static final long serialVersionUID = 9143732929927704536L;
	/**
	 * 应用id
	 */
	private String appId;
	/**
	 * 应用标识
	 */
	private String uniqIdentity;
	/**
	 * 应用的名称
	 */
	private String name;
	/**
	 * 应用简称
	 */
	private String shortName;
	/**
	 * 应用的版本号
	 */
	private String verCode;
	/**
	 * 应用的版本
	 */
	private String ver;

	/**
	 * 应用的资源路径
	 */
	private String appResAddr;
	/**
	 * 当前状态 0 未上架 1 已上架 -1 已下架
	 */
	private String currentStatus;
	/**
	 * 应用的类型 10 REAL 20 CMCC
	 */
	private String type;
	/**
	 * 应用的大小
	 */
	private String size;
	/**
	 * 应用的费用
	 */
	private String price;
	/**
	 * 应用的现价0 免费
	 */
	private String currentPrice;
	/**
	 * 折扣类型
	 */
	private String discountType;
	/**
	 * 折扣
	 */
	private String discount;
	/**
	 * 下载次数
	 */
	private String downloadTimes;
	/**
	 * 权限
	 */
	private String permission;
	/**
	 * 等级
	 */
	private String grade;
	/**
	 * 下载次数等级
	 */
	private String downloadTimesLevel;
	/**
	 * 开发商
	 */
	private String developer;
	/**
	 * 小图标
	 */
	private String logo;
	/**
	 * 中图标
	 */
	private String mediumLogo;
	/**
	 * 大图标
	 */
	private String bigLogo;
	/**
	 * 简介
	 */
	private String intro;
	/**
	 * 原始图标
	 */
	private String originalLogo;
	/**
	 * 评论总数
	 */
	private String commentCount;
	/**
	 * 标签
	 */
	private String lable;
	/**
	 * 点券使用率
	 */
	private String redPackets;

	public String getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public String getUniqIdentity() {
		return uniqIdentity;
	}

	public String getLogo() {
		// The converted logo is written back, so each call converts the stored result again.
		logo = StringUtils.normalizeUrl(logo);
		return logo;
	}
}
