/*
 * Checks the download, app-name and update tables through their static helpers. Rows are added,
 * changed by package name, listed, looked up and removed, and each test reads back the columns it
 * wrote. Before each test, any ResumeDownloadThread that the application's start-up may have left
 * running is joined, so it can't touch the same tables while a test runs.
 */
package com.yz.tv.appstore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.yz.tv.appstore.data.ResumeDownloadThread;
import com.yz.tv.database.Record;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadingTableTest {

    /** ASApplication's start resumes the rows of this table; its thread must be done first. */
    @Before
    public void waitForTheStartUp() throws InterruptedException {
        // getAllStackTraces gives a snapshot of the live threads, and join blocks until each
        // resume thread ends.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ResumeDownloadThread) {
                thread.join();
            }
        }
    }

    @Test
    public void storesChangesListsAndRemovesDownloads() {
        AppDownloadingTable.addRecord("com.a", "http://h/a.apk", "http://h/a.png", "A", 0, 5L, "waiting", "1M");
        // The apostrophe in the name and the null icon check that quoting and nulls survive a
        // round trip.
        AppDownloadingTable.addRecord("com.b", "http://h/b.apk", null, "B'x", 10, 0L, "downloading", null);
        // A second add for com.a must neither make a new row nor overwrite the first one: the
        // asserts below still see two rows and the first URL and size.
        AppDownloadingTable.addRecord("com.a", "http://h/other.apk", null, "A2", 0, 0L, null, null);
        assertTrue(AppDownloadingTable.exists("com.a"));

        // Only the status column changes; apkUrl and size keep the values from the first add.
        AppDownloadingTable.updateStatus("com.a", "paused");

        List<Record> all = AppDownloadingTable.listAll();
        assertEquals(2, all.size());
        // Index 0 is com.a because the test relies on listAll returning rows in the order they
        // were added.
        Record a = all.get(0);
        assertEquals("com.a", a.getValue("packagename"));
        assertEquals("http://h/a.apk", a.getValue("apkUrl"));
        assertEquals("paused", a.getValue("status"));
        assertEquals("1M", a.getValue("size"));
        assertEquals("B'x", all.get(1).getValue("appName"));
        assertEquals(null, all.get(1).getValue("icon"));

        // Only the com.a row goes, so one row, com.b, is left.
        AppDownloadingTable.removeByPackageName("com.a");
        assertFalse(AppDownloadingTable.exists("com.a"));
        assertEquals(1, AppDownloadingTable.listAll().size());
    }

    @Test
    public void updatesOnlyTheChangedColumnsOfAnUpsert() {
        AppNameHolderTable.saveAppName("com.g", "Game", "true", "c1", "Cat", "http://i", "1");
        // The null arguments leave the stored columns alone, so catCode stays c1 while appName
        // becomes the new value.
        AppNameHolderTable.saveAppName("com.g", "Game 2", "true", null, null, null, null);
        Record r = AppNameHolderTable.findByPackageName("com.g");
        assertEquals("Game 2", r.getValue("appName"));
        assertEquals("c1", r.getValue("catCode"));
        // The game flag was saved as the string "true", and listByGame(true) matches it.
        assertEquals(1, AppNameHolderTable.listByGame(true).size());
        assertEquals(0, AppNameHolderTable.listByGame(false).size());
    }

    @Test
    public void removesOnlyWaitingUpdates() {
        CouldUpdateTable.addRecord("com.u1", "http://h/u1.apk", null, "U1", "2", "1M");
        CouldUpdateTable.addRecord("com.u2", "http://h/u2.apk", null, "U2", "3", "1M");
        // Rows added without a status count as waiting, so only u2 leaves that state.
        CouldUpdateTable.updateStatus("com.u2", "updating");
        // u1 is removed while u2, now updating, survives.
        CouldUpdateTable.removeAllWaiting();
        assertFalse(CouldUpdateTable.exists("com.u1"));
        assertEquals("updating", CouldUpdateTable.findByPackageName("com.u2").getValue("status"));
    }
}
