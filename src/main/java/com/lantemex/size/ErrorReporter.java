/*
 * Writes each reported throwable, with its stack trace, to the Android warning log.
 */
package com.lantemex.size;

import android.util.Log;

/**
 * Logs the errors met while working out image sizes.
 */
final class ErrorReporter {
	static void report(Throwable e) {
		Log.w("ImageSizeCalculator", e);
	}
}
