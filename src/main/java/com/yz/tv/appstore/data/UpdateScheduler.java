/*
 * Every five minutes, on one shared Timer, requests a single item of category 0 and discards the
 * response.
 */
package com.yz.tv.appstore.data;

import java.util.Timer;

import com.yz.tv.appstore.net.catapp.CatAppListRequest;

public final class UpdateScheduler {
	private static final Timer timer = new Timer();

	public static void startUpdateTimer() {
		// The delay and period are both 300000 ms, and each call adds another task to the same
		// timer.
		timer.schedule(new UpdateTimerTask(), 5 * 60 * 1000, 5 * 60 * 1000);
	}

	public static void sendUpdateRequest() {
		CatAppListRequest request = new CatAppListRequest();
		request.setCatCode("0");
		request.setPage(1);
		request.setItemsPerPage(1);
		RequestLoader.request(request, new EmptyCallback(), false);
	}
}
