/*
 * Drives RecordBuffer against a started StatisticEngine's session buffer and storage folder,
 * checking when records turn into a packet file. Records alone write nothing, and neither does a
 * flush before any session bytes are pending. Once "session" is pending, a flush writes one file
 * named Res_9_<digits>_<digits>_delay, and appendRecord returns true only for the record that
 * writes a second file.
 */
package com.taobao.statistic.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordBufferTest {

    @Test
    public void savesAPacketWhenARecordPassesTheLimit() {
        Context context = RuntimeEnvironment.getApplication();
        StatisticEngine engine = new StatisticEngine(context, "");
        engine.initComponents();
        engine.start();
        RecordBuffer buffer = new RecordBuffer(engine.getSessionBuffer(), true);
        File folder = engine.getStorage().getFolder();

        assertFalse(buffer.appendRecord(new byte[3000]));
        assertFalse("no packet without session data", buffer.appendRecord(new byte[60]));
        // The folder may not exist until the first packet is saved, so a missing folder counts as
        // empty.
        assertFalse(folder.exists() && folder.list().length > 0);

        buffer.flush(3);
        assertFalse(folder.exists() && folder.list().length > 0);
        assertTrue(buffer.appendToPending("session".getBytes()));
        buffer.flush(12);
        String[] files = folder.list();
        assertEquals(1, files.length);
        assertTrue(files[0], files[0].matches("Res_9_\\d+_\\d+_delay"));

        // After the flush, the buffer takes records afresh: 3000 bytes alone still write nothing,
        // and the following 69 bytes do.
        assertFalse(buffer.appendRecord(new byte[3000]));
        assertTrue(buffer.appendRecord(new byte[69]));
        assertEquals(2, folder.list().length);
    }
}
