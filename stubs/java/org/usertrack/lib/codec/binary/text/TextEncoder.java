/*
 * Replacement for the analytics SDK's text encoder: Base64 of the bytes.
 */
package org.usertrack.lib.codec.binary.text;

import java.util.Base64;

public final class TextEncoder {
    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }
}
