/*
 * Gathers length-prefixed records behind a shared pending block and saves them as compressed,
 * text-encoded packets through the engine's transport. appendToPending sets the block placed first
 * in every packet. appendRecord adds records and saves early once the next record would pass 3072
 * bytes, and flush saves on demand. No packet is built until both the pending block and the
 * records hold data.
 */
package com.taobao.statistic.event;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import org.usertrack.android.utils.IntUtils;
import org.usertrack.android.utils.NDKUtils;
import org.usertrack.android.utils.ShortUtils;
import org.usertrack.android.utils.StringUtils;
import org.usertrack.lib.codec.binary.text.TextEncoder;

final class RecordBuffer {
    /**
     * Bytes copied ahead of the records in every packet; kept across flushes and replaced only by
     * appendToPending.
     */
    private ByteArrayOutputStream pendingStream = null;
    private ByteArrayOutputStream recordStream = null;
    /**
     * Number of records in recordStream, written into the packet header.
     */
    private int recordCount = 0;
    private int compressKey = 0;
    private Random random = null;
    /**
     * Twelve bytes copied into every packet header right after the record count.
     */
    private final byte[] salt = new byte[12];

    final SessionBuffer owner;

    /**
     * When true, saved file names get a "_delay" suffix.
     */
    private boolean delayed = false;

    public RecordBuffer(SessionBuffer owner, boolean delayed) {
        super();
        this.owner = owner;

        this.recordStream = new ByteArrayOutputStream(3072);
        this.pendingStream = new ByteArrayOutputStream(2048);
        this.recordCount = 0;
        this.compressKey = 5146;

        this.delayed = false;
        this.random = new Random();

        this.delayed = delayed;
    }

    /**
     * The raw body is a 2-byte pending length, the pending bytes, then the records, so 100 pending
     * and 500 record bytes give a rawLength of 602. Returns null when either stream is empty, when
     * compression throws or yields null, or on a write error; the streams are not changed here, so
     * their data stays for the next attempt.
     */
    private synchronized byte[] buildPacket() {
        // Sizes above 32767 turn negative under the short cast and then fail the emptiness check
        // below.
        short pendingLength = (short) this.pendingStream.size();
        short bufferLength = (short) this.recordStream.size();
        byte[] result = null;
        if (pendingLength > 0 && bufferLength > 0) {
            ByteArrayOutputStream baos = null;
            try {
                baos = new ByteArrayOutputStream();
                baos.write(ShortUtils.toBytes(pendingLength));
                baos.write(this.pendingStream.toByteArray());
                baos.write(this.recordStream.toByteArray());
                short rawLength = (short) (pendingLength + bufferLength + 2);
                byte[] dest = null;
                boolean compressed = false;
                try {
                    dest = NDKUtils.Compress(baos.toByteArray(), 0, rawLength, this.compressKey);
                    compressed = true;
                } catch (Throwable ignored) {

                }
                if (compressed && dest != null) {
                    // header: flag, compressed length, raw length, record count, 12 reserved bytes; then the compressed body
                    baos.reset();
                    // The fixed header totals 22 bytes: 4 + 2 + 2 + 2 + 12.
                    baos.write(IntUtils.toBytes(0));
                    baos.write(ShortUtils.toBytes((short) dest.length));
                    baos.write(ShortUtils.toBytes(rawLength));
                    baos.write(ShortUtils.toBytes((short) this.recordCount));
                    baos.write(this.salt);
                    baos.write(dest);
                    result = baos.toByteArray();
                }
            } catch (Exception ignored) {

            } finally {
                if (baos != null) {
                    try {
                        baos.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Clamps the priority into 0..9, so -3 becomes 0 and 12 becomes 9, and stores the packet under
     * a name like Res_5_<millis>_<random>. Returns true only once the text is handed to transport;
     * clearing the records is left to the caller.
     */
    private boolean saveBuffer(int priority) {
        byte[] data = buildPacket();
        boolean result = false;
        if (data != null && data.length > 0) {
            String base64Str = TextEncoder.encode(data);
            if (!StringUtils.isEmpty(base64Str)) {
                if (priority < 0) {
                    priority = 0;
                }
                String fileName = String.format("Res_%s_%s_%s", priority <= 9 ? priority : 9, System.currentTimeMillis(), this.random.nextInt(2147483647));
                if (this.delayed) {
                    fileName = fileName + "_delay";
                }
                this.owner.engine.getTransport().put(fileName, base64Str);
                result = true;
            }
        }
        return result;
    }

    /**
     * The type is used as the save priority; records are cleared only when saving succeeded, and
     * the pending block stays for later packets.
     */
    public final synchronized void flush(int type) {
        if (saveBuffer(type)) {
            this.recordStream.reset();
            DebugLog.log(2, "Flush", "Success");
        }
    }

    /**
     * Returns false for null or empty data and for a write error, true otherwise.
     */
    final synchronized boolean appendToPending(byte[] data) {

        if (data != null && data.length > 0) {
            if (pendingStream.size() > 0) {
                if (this.recordStream.size() > 0) {
                    // records collected under the previous pending data are saved before it is replaced
                    saveBuffer(5);
                    pendingStream.reset();
                    boolean written = true;
                    try {
                        pendingStream.write(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.owner.engine.getEventTracker().onCaughtException(e);
                        written = false;
                    }
                    // Records are cleared here even when the save above returned false.
                    recordStream.reset();
                    return written;
                } else {
                    pendingStream.reset();
                    try {
                        pendingStream.write(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.owner.engine.getEventTracker().onCaughtException(e);
                        return false;
                    }
                }
            } else {
                try {
                    pendingStream.write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    this.owner.engine.getEventTracker().onCaughtException(e);
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns true whenever the size limit was hit, whether or not the save succeeded, so the
     * caller can trigger an upload.
     */
    final synchronized boolean appendRecord(byte[] data) {
        boolean saved = false;
        if (data != null && data.length > 0) {
            short b = (short) data.length;
            // With 3000 bytes held, a 100-byte record gives 3104 > 3072, so the held records are
            // saved first; if that save fails they stay and the new record is still appended.
            if (b + 4 + recordStream.size() > 3072) {
                if (saveBuffer(5)) {
                    this.recordStream.reset();
                }
                saved = true;
            }
            byte[] bArray = ShortUtils.toBytes(b);
            // The count restarts here rather than at each reset, which covers resets done by
            // flush, appendToPending and the overflow save.
            if (recordStream.size() == 0) {
                recordCount = 0;
            }

            // each record is stored as a 2-byte length followed by its bytes
            this.recordStream.write(bArray, 0, 2);
            this.recordStream.write(data, 0, data.length);
            this.recordCount++;
        }

        return saved;

    }
}
