/*
 * Replacement for the analytics SDK's utility class of the same name: the same check as
 * StringUtils.isEmpty.
 */
package org.usertrack.android.utils;

public final class TextUtil {
    public static boolean isEmpty(String s) {
        return StringUtils.isEmpty(s);
    }
}
