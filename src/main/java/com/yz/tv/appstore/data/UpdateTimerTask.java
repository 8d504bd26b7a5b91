/*
 * Runs on the scheduler's Timer thread and sends one update request.
 */
package com.yz.tv.appstore.data;

import java.util.TimerTask;

final class UpdateTimerTask extends TimerTask {
	@Override
	public final void run() {
		UpdateScheduler.sendUpdateRequest();
	}
}
