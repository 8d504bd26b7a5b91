/*
 * A category record with a code, a name, and icon, focus-icon and background URLs. Each URL getter
 * normalizes the stored value through StringUtils and writes it back. toQueryString builds
 * comma-separated key=value pairs for a category position.
 */
package com.yz.tv.appstore.vo;

import com.yz.tv.util.StringUtils;

import java.io.Serializable;

/**
 * 类目信息
 * 
 */
public final class CategoryInfo implements Serializable {
	private static final long serialVersionUID = 5263774874500417000L;
	/** 代码 */
	protected String catCode;
	/** 类目名称 */
	protected String name;
	/** 类目未选中时图标 */
	protected String icon;
	/** 类目选中时图标 */
	protected String iconFocus;
	private String background;

	public final String getCatCode() {
		return catCode;
	}

	public final String getName() {
		return name;
	}

	public final String getIcon() {
		icon = StringUtils.normalizeUrl(icon);
		return icon;
	}

	public final String getIconFocus() {
		iconFocus = StringUtils.normalizeUrl(iconFocus);
		return iconFocus;
	}

	public final String getBackground() {
		background = StringUtils.normalizeUrl(background);
		return background;
	}

	public final String toQueryString() {
		StringBuilder sb = new StringBuilder();
		sb.append("positionType=");
		// The position type is always the encoded fixed label. The catCode is appended without
		// encoding; only the name is encoded.
		sb.append(StringUtils.encode("类目", "UTF-8"));
		sb.append(",");
		sb.append("key=");
		sb.append(this.catCode);
		sb.append(",");
		sb.append("name=");
		sb.append(StringUtils.encode(this.name, "UTF-8"));
		return sb.toString();
	}
}
