/*
 * Stand-in for the analytics SDK's device-id encoder, which only DeviceIdProvider uses and which
 * nothing calls: it decodes nothing.
 */
package org.usertrack.android.utils;

public final class c {
    public static String a(byte[] data) {
        throw new UnsupportedOperationException();
    }
}
