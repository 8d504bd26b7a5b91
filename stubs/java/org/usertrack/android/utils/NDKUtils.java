/*
 * Stand-in for the analytics SDK's native compressor, whose library can't be had: it deflates
 * with java.util.zip and ignores the key.
 */
package org.usertrack.android.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public final class NDKUtils {
    public static byte[] Compress(byte[] data, int offset, int length, int key) {
        Deflater deflater = new Deflater();
        deflater.setInput(data, offset, length);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        return out.toByteArray();
    }
}
