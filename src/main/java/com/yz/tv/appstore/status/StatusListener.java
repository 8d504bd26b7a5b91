/*
 * Callback that AppStatusHandler invokes on the main thread for each status change.
 */
package com.yz.tv.appstore.status;

public interface StatusListener {
	
	void onStatusChanged(StatusEvent event);

}
