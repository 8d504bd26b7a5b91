/*
 * Replacement for the analytics SDK's utility class of the same name: only the member that the
 * statistics files call.
 */
package org.usertrack.android.utils;

public final class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
