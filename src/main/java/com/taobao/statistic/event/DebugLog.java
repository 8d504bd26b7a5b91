/*
 * Formats each message as [level]title: content under the TBSEngine tag, at debug, error or
 * warning priority depending on the method; logError drops the prefix. Example: log(2, "Reporter",
 * "x") writes [2]Reporter: x.
 */
package com.taobao.statistic.event;

import android.util.Log;

/**
 * 统计引擎日志，输出到android.util.Log；level只作为前缀
 */
public final class DebugLog {
    private static final String TAG = "TBSEngine";

    public static void log(int level, String title, String content) {
        Log.d(TAG, "[" + level + "]" + title + ": " + content);
    }

    public static void error(int level, String title, String content) {
        Log.e(TAG, "[" + level + "]" + title + ": " + content);
    }

    public static void logFailure(int level, String title, String content) {
        Log.w(TAG, "[" + level + "]" + title + ": " + content);
    }

    public static void logError(String title, String content) {
        Log.e(TAG, title + ": " + content);
    }
}
