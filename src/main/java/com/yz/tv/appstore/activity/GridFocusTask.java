/*
 * Runnable that gives focus to an AppListActivity's grid when the handler runs it.
 */
package com.yz.tv.appstore.activity;

final class GridFocusTask implements Runnable {

	final AppListActivity activity;

	@Override
	public final void run() {
		activity.appGrid.requestFocus();
	}

	GridFocusTask(AppListActivity activity) {
		super();
		this.activity = activity;
	}
}
