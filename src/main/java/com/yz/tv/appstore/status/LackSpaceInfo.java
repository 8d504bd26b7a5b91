/*
 * Carries a package, its byte shortfall and its display name. The name is looked up once, at
 * construction, and may be null.
 */
package com.yz.tv.appstore.status;

import com.yz.tv.appstore.db.AppNameHolderTable;

/**
 * lack space event info
 */
final class LackSpaceInfo {
	public String packageName;
	public String appName;
	public long capacity;

	public LackSpaceInfo(String packageName, long capacity) {
		this.capacity = capacity;
		this.packageName = packageName;
		appName = AppNameHolderTable.getAppName(packageName);
	}
	
}
