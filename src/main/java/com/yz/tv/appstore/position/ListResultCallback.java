/*
 * Receives the merged app list once a ManageAppListTask has finished.
 */
package com.yz.tv.appstore.position;

import com.yz.tv.appstore.vo.AppDisplayInfo;

import java.util.List;

public interface ListResultCallback {
	public void onListReady(List<AppDisplayInfo> result);
}
