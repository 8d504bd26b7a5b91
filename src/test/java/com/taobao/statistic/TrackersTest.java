/*
 * Robolectric tests for the tracking calls. The first drives each tracker, stops the engine and
 * checks the packet files left in the app's files folder; the second checks how a record line is
 * built and parsed. readPackets turns those files back into text by Base64-decoding each one and
 * inflating it from byte 22 onward. waitForEngine polls until an engine session exists.
 */
package com.taobao.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.zip.Inflater;

@RunWith(RobolectricTestRunner.class)
public class TrackersTest {

    /** The packets that the engine's Transport wrote, each Base64-decoded and inflated. */
    public static String readPackets(Context context) throws Exception {
        File folder = new File(context.getFilesDir(), ".UTSystemConfig/" + context.getPackageName());
        // Only files whose names start with Res_ are read. A missing folder gives null, which the
        // loop treats as no files, so the result is then an empty string.
        File[] files = folder.listFiles((dir, name) -> name.startsWith("Res_"));
        StringBuilder sb = new StringBuilder();
        for (File f : files == null ? new File[0] : files) {
            byte[] packet = Base64.getDecoder().decode(Files.readAllBytes(f.toPath()));
            Inflater inflater = new Inflater();
            // Inflation starts at byte 22 of the decoded packet; the bytes before it are not
            // passed to the Inflater.
            inflater.setInput(Arrays.copyOfRange(packet, 22, packet.length));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!inflater.finished()) {
                // inflate returns how many bytes it filled, so only that part of the buffer is
                // copied.
                out.write(buffer, 0, inflater.inflate(buffer));
            }
            // Each packet appears as its file name on one line and its text on the next, so a
            // failing assertion shows which file held what.
            sb.append(f.getName()).append('\n').append(out.toString("UTF-8")).append('\n');
        }
        return sb.toString();
    }

    /** Waits for the engine that ASApplication starts. */
    public static void waitForEngine() throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about five seconds, before the assertion
        // fails.
        for (int i = 0; i < 500 && TBSEngine.activeSession == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(TBSEngine.activeSession);
    }

    @Test
    public void trackedEventsAreWrittenAsPacketFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        waitForEngine();

        ActionTracker.trackPair("Recommed", "Recommed");
        ControlTracker.trackControl(ControlType.Button, "INSTALL", "packageName=com.a");
        Properties properties = new Properties();
        properties.put("packageName", "com.b");
        PropertyTracker.trackProperties("install", properties);
        KeyValueTracker.trackKeyValue("app", "chess");
        ActionTracker.trackPage("AppList");
        // The engine is stopped before reading, and the assertions need the packets to be on disk
        // by then.
        TBSEngine.uninit();

        String packets = readPackets(context);
        // Each assertion passes the whole text as its message, so a failure prints every packet
        // read.
        assertTrue(packets, packets.startsWith("Res_5_"));
        // Fields are joined by ||. The test expects code 2001 for trackPair, 2101 for a control,
        // 1009 for properties and key-values, and 2002 for a page.
        assertTrue(packets, packets.contains("||Recommed||2001||"));
        assertTrue(packets, packets.contains("||Button||2101||INSTALL||||||packageName=com.a"));
        assertTrue(packets, packets.contains("||1009||install||||||packageName=com.b"));
        assertTrue(packets, packets.contains("||app||1009||chess||"));
        assertTrue(packets, packets.contains("||AppList||2002||"));
    }

    @Test
    public void parsesARecordLineOnlyWithAllItsFields() {
        String line = SecurityMatrixBridge.traceLine("Home", 2001, "a", "b", "l", "k=v", "x=y");
        // The two properties are joined with a comma into a single field at the end of the line.
        assertTrue(line.endsWith("||Home||2001||a||b||l||k=v,x=y"));
        assertNotNull(LogRecord.parse(line));
        // Cutting off the first field and its || leaves a line one field short, which parse
        // rejects, as it does the two-field line below.
        assertNull(LogRecord.parse(line.substring(line.indexOf("||") + 2)));
        assertEquals(null, LogRecord.parse("Home||2001"));
    }
}
