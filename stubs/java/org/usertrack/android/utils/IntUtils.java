/*
 * Replacement for the analytics SDK's int helper: an int as 4 bytes, high byte first.
 */
package org.usertrack.android.utils;

public final class IntUtils {
    public static byte[] toBytes(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }
}
