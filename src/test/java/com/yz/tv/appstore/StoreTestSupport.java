package com.yz.tv.appstore;

import static org.junit.Assert.fail;

import com.yz.tv.stubs.StoreServer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the store server replacement, the device's free space, and waiting for
 * answers that come back on the main thread.
 */
public final class StoreTestSupport {

    /** Starts the store server replacement and points the app at it. */
    public static StoreServer startServer() throws Exception {
        StoreServer server = StoreServer.start(0);
        System.setProperty("appstore.api", server.getApiUrl());
        return server;
    }

    /** The url of a file that the server serves, such as "/apk/com.example.chess.apk". */
    public static String serverUrl(String path) {
        return System.getProperty("appstore.api").replace("/as.htm", path);
    }

    /** Gives the data partition 2 GB free of 4 GB, as a device has. */
    public static void giveFreeSpace() {
        for (String path : new String[] { "/data", "data/" }) {
            ShadowStatFs.registerStats(path, 1000000, 500000, 500000);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }
}
