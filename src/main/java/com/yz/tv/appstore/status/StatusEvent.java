/*
 * Value handed to StatusListeners: an app, its new status and a progress, which is 0 unless the
 * three-argument constructor is used.
 */
package com.yz.tv.appstore.status;

import com.yz.tv.appstore.vo.AppInfo;

public final class StatusEvent {
	AppInfo app;
	AppStatus status;
	int progress;
	
	public StatusEvent(AppInfo app, AppStatus status) {
		this.app = app;
		this.status = status;
	}
	
	public StatusEvent(AppInfo app, AppStatus status, int progress) {
		this(app, status);
		this.progress = progress;
	}
	
	public final AppInfo getApp() {
		return app;
	}
	
	public final AppStatus getStatus() {
		return status;
	}

	public final int getProgress() {
		return progress;
	}
}
