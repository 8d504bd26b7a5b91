/*
 * Replacement for the analytics SDK's short helper: a short as 2 bytes, high byte first.
 */
package org.usertrack.android.utils;

public final class ShortUtils {
    public static byte[] toBytes(short value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }
}
