/*
 * Builds a tracker for a context with the configured app key and a fixed label, or returns null
 * when the context is null.
 */
package com.ut.device;

import android.content.Context;

import org.usertrack.android.library.b.e;

public final class TrackerFactory {
	public static e createTracker(Context context) {
		if (context != null) {
			return new e(context, DeviceConfig.appKey, "Quinn2");
		} else {
			return null;
		}
	}
}
