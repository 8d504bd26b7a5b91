package com.ut.device;

import android.content.Context;

import org.usertrack.android.library.b.e;

public final class TrackerFactory {
	public static e createTracker(Context paramContext) {
		// A null context yields null rather than a tracker.
		if (paramContext != null) {
			return new e(paramContext, DeviceConfig.appKey, "Quinn2");
		} else {
			return null;
		}
	}
}
