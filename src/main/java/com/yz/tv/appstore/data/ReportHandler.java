/*
 * Each message, whatever its code, triggers one resend of the owner's report while the retry
 * budget lasts, then lowers the budget.
 */
package com.yz.tv.appstore.data;

import android.os.Handler;
import android.os.Message;

final class ReportHandler extends Handler {
	final AppInfoReporter owner;

	ReportHandler(AppInfoReporter reporter) {
		this.owner = reporter;
	}

	@Override
	public final void handleMessage(Message message) {
		if (this.owner.retryCount > 0) {
			this.owner.sendReport();
			this.owner.retryCount--;
		}
	}
}
