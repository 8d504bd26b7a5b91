/*
 * Replacement for the analytics SDK's value converter: turns the untyped arguments of an event
 * message into the types its handler takes; a value of another type gives the type's default.
 */
package org.usertrack.android.utils;

import java.util.Properties;

public final class ValueConverter {
    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    public static Properties asProperties(Object value) {
        return value instanceof Properties ? (Properties) value : null;
    }

    public static int asInt(Object value) {
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static long asLong(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public static boolean asBoolean(Object value) {
        return value instanceof Boolean && (Boolean) value;
    }

    public static double asDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0d;
    }
}
