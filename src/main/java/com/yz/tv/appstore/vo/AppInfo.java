/*
 * The base record for an app, keyed by package name and extended by the display, download and
 * installed variants. equals and hashCode use only pkName, so two records for the same package
 * match whatever their version, size or status. The size text is derived from the byte size on
 * first use and then cached.
 */
package com.yz.tv.appstore.vo;

import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.util.StringUtils;

import java.io.Serializable;
import java.text.DecimalFormat;

/**
 * App 基础信息
 * 
 */
public class AppInfo implements Serializable {
	private static final long serialVersionUID = -2009306765713253700L;

	/** 包名 */
	protected String pkName;
	/** 应用版本号 */
	protected int versionCode;
	/** 应用名称 */
	protected String name;
	/** 应用版本名称 */
	protected String versionName;
	/** 大小(字节) */
	protected long size;
	/** APP大小字串 */
	protected String sizeString;
	/** 是否为系统应用 */
	protected boolean isSystem = false;
	/** 状态 */
	protected AppStatus status;

	public AppInfo(String pkName) {
		this.pkName = pkName;
	}

	public final void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setSize(long size) {
		this.size = size;
	}

	public final void setPkName(String pkName) {
		this.pkName = pkName;
	}

	public final void setStatus(AppStatus status) {
		this.status = status;
	}

	public final String getSizeString() {
		if (StringUtils.isEmpty(sizeString)) {
			// Example: 5,767,168 bytes / 1,048,576 = 5.5, which gives "5.5M". Exactly 1,048,576
			// gives "1M", because "0.##" drops trailing zeros. Once the text is non-empty, later
			// setSize calls do not change it unless setSizeString replaces it.
			float sizeF = (float) this.size / 1048576;
			DecimalFormat df = new DecimalFormat("0.##");
			sizeString = String.valueOf(df.format(sizeF)) + "M";
		}
		return sizeString;
	}

	public final void setSizeString(String sizeString) {
		this.sizeString = sizeString;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	/** 是否系统应用 */
	public final boolean isSystem() {
		return isSystem;
	}

	public final void setSystem(boolean isSystem) {
		this.isSystem = isSystem;
	}

	public final int getVersionCode() {
		return versionCode;
	}

	public final String getName() {
		return name;
	}

	public final String getPkName() {
		return pkName;
	}

	public final AppStatus getStatus() {
		return status;
	}

	@Override
	public boolean equals(Object obj) {
		if (null == obj || !(obj instanceof AppInfo))
			return false;
		return this.pkName.equals(((AppInfo) obj).pkName);
	}

	@Override
	public int hashCode() {
		return this.pkName.hashCode();
	}

	public final long getSize() {
		return size;
	}

}
