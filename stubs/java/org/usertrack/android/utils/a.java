/*
 * Stand-in for the analytics SDK's device-id cipher, which only DeviceIdProvider uses and which
 * nothing calls: it decodes nothing.
 */
package org.usertrack.android.utils;

public final class a {
    public static String a(String key, String data) {
        throw new UnsupportedOperationException();
    }

    public static String b(String key, String data) {
        throw new UnsupportedOperationException();
    }
}
