/*
 * Adds one to the list's progressStep, shows it on the footer bar, then queues a new copy of
 * itself 200 ms later on uiHandler.
 */
package com.yz.tv.appstore.activity;

final class ProgressStepTask implements Runnable {

	final AppListActivity activity;

	@Override
	public final void run() {
		activity.progressStep += 1;
		activity.updateProgressBar.setProgress(activity.progressStep);
		activity.uiHandler.postDelayed(new ProgressStepTask(activity), 200L);
	}

	ProgressStepTask(AppListActivity activity) {
		super();
		this.activity = activity;
	}
}
