/*
 * Logs a message at info level under the given tag, but only when condition is true.
 */
package com.yz.tv.util;

import android.util.Log;

public final class DebugLog {
	public static void logIf(String tag, boolean condition, String message) {
		if(condition){
			Log.i(tag, message);
		}
	}
}
