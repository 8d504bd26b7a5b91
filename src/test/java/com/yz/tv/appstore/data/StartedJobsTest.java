/*
 * Tests the work the store does in the background after the application starts. This covers the
 * device report, which is sent again each second while the store fails and stops after ten tries,
 * and the app-detail lookup, whose broadcast is dropped when an answer has no result. It also
 * covers the keep-alive request, downloads that go on when the network returns or that the last
 * run left in the table, and the page and button records a whole session writes. Socket helpers
 * fail or answer every request and collect the requests; tests point the appstore.api property at
 * them and move time on with idleFor.
 */
package com.yz.tv.appstore.data;

import static com.yz.tv.appstore.StoreTestSupport.answeringStore;
import static com.yz.tv.appstore.StoreTestSupport.droppingPeer;
import static com.yz.tv.appstore.StoreTestSupport.giveFreeSpace;
import static com.yz.tv.appstore.StoreTestSupport.failingStore;
import static com.yz.tv.appstore.StoreTestSupport.idleFor;
import static com.yz.tv.appstore.StoreTestSupport.launch;
import static com.yz.tv.appstore.StoreTestSupport.nextStarted;
import static com.yz.tv.appstore.StoreTestSupport.open;
import static com.yz.tv.appstore.StoreTestSupport.restartServer;
import static com.yz.tv.appstore.StoreTestSupport.serverUrl;
import static com.yz.tv.appstore.StoreTestSupport.setNetwork;
import static com.yz.tv.appstore.StoreTestSupport.startServer;
import static com.yz.tv.appstore.StoreTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.taobao.statistic.TBSEngine;
import com.taobao.statistic.TrackersTest;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.broadcast.AppInfoBroadcaster;
import com.yz.tv.appstore.db.AppDownloadingTable;
import com.yz.tv.appstore.detail.DetailDialog;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** What the store does by itself once ASApplication has started it. */
@RunWith(RobolectricTestRunner.class)
public class StartedJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theDeviceReportIsSentAgainWhileTheStoreFails() throws Exception {
        // the report of ASApplication's start found no store; it is sent again each second
        List<String> requests = new CopyOnWriteArrayList<String>();
        ServerSocket failing = failingStore(requests);
        // The API is redirected only after the start, so just the resends reach this socket, one
        // per simulated second.
        System.setProperty("appstore.api", "http://127.0.0.1:" + failing.getLocalPort() + "/as.htm");
        for (int i = 0; i < 3; i++) {
            idleFor(1000);
            // The condition is always true, so each wait ends at its first check.
            waitFor("a resend", () -> true);
        }
        waitFor("three resends", () -> requests.size() == 3);
        // The first resend carries the login method, the device id and the model Robolectric
        // reports.
        assertTrue(requests.get(0), requests.get(0).contains("\"method\":\"oauthTokenLogin\""));
        assertTrue(requests.get(0), requests.get(0).contains("\"deviceId\":\"unknow tv imei\""));
        assertTrue(requests.get(0), requests.get(0).contains("\"model\":\"robolectric\""));

        // startServer points appstore.api at the stub server (the download test reads its port
        // from that property), so the failing socket's count must stay at three for the next 15
        // seconds.
        StoreServer server = startServer(); // the store answers again
        try {
            for (int i = 0; i < 15; i++) {
                idleFor(1000);
                Thread.sleep(20);
            }
            assertEquals(3, requests.size());
        } finally {
            failing.close();
            server.stop();
        }
    }

    @Test
    public void theDeviceReportGivesUpAfterTenResends() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<String>();
        ServerSocket failing = failingStore(requests);
        System.setProperty("appstore.api", "http://127.0.0.1:" + failing.getLocalPort() + "/as.htm");
        // Fifteen simulated seconds leave room for more than ten resends; exactly ten must arrive,
        // and three more seconds must add none.
        for (int i = 0; i < 15; i++) {
            idleFor(1000);
            Thread.sleep(50);
        }
        waitFor("the resends", () -> requests.size() == 10);
        idleFor(3000);
        assertEquals(10, requests.size());
        failing.close();
    }

    @Test
    public void anAnswerWithoutAResultIsSentAgainOrDropped() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<String>();
        // The 8-byte body {"id":1} is a successful HTTP answer that has no result.
        ServerSocket store = answeringStore(requests, "HTTP/1.1 200 OK\r\nContent-Length: 8\r\n\r\n{\"id\":1}");
        System.setProperty("appstore.api", "http://127.0.0.1:" + store.getLocalPort() + "/as.htm");
        for (int i = 0; i < 2; i++) {
            idleFor(1000);
            waitFor("a resend", () -> true);
        }
        // Two seconds give two resends, so an answer without a result counts as a failure for the
        // device report.
        waitFor("the device report twice", () -> requests.size() == 2);

        // The detail lookup for a package gets the same empty answer, so no app-name broadcast may
        // follow.
        new AppInfoBroadcaster("com.example.chess").start();
        waitFor("the detail request", () -> requests.stream().anyMatch(r -> r.contains("queryCrackedAppDetail")));
        // Sleeping and then idling gives a late broadcast time to be sent before the check.
        Thread.sleep(100);
        idleFor(100);
        assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.yunos.appstore.appname".equals(i.getAction())));
        store.close();
    }

    @Test
    public void theKeepAliveAsksForOneItem() throws Exception {
        List<String> requests = new CopyOnWriteArrayList<String>();
        ServerSocket store = failingStore(requests);
        System.setProperty("appstore.api", "http://127.0.0.1:" + store.getLocalPort() + "/as.htm");
        // what UpdateScheduler's timer runs every five minutes (java.util.Timer, wall time)
        new UpdateTimerTask().run();
        // run() is called on the test thread, so no timer is involved; its one request is a
        // category-list query for a single item per page.
        waitFor("the keep-alive", () -> requests.size() == 1);
        assertTrue(requests.get(0), requests.get(0).contains("\"method\":\"queryCrackedCatAppList\""));
        assertTrue(requests.get(0), requests.get(0).contains("\"itemsPerPage\":1"));
        store.close();
    }

    @Test
    public void pausedDownloadsGoOnWhenTheNetworkReturns() throws Exception {
        StoreServer server = startServer();
        giveFreeSpace();
        // The stub server's port is read from the property and the server is stopped, so
        // droppingPeer can listen on that same port.
        int port = Uri.parse(System.getProperty("appstore.api")).getPort();
        server.stop();
        byte[] apk = CoreServicesTest.apk("com.example.videochat", 45056);
        // The peer serves part of the apk and then drops the connection, which must leave the
        // download paused.
        ServerSocket peer = droppingPeer(port, apk, 12000, 300);
        DownloadHelper.downloadApk("com.example.videochat", serverUrl("/apk/com.example.videochat.apk"), "Video Chat", null, "0.04M");
        waitFor("the pause", () -> AppStatusHandler.getStatus("com.example.videochat") == AppStatus.DOWNLOAD_PAUSED);
        peer.close();
        // restartServer brings the stub back on the same port, so the URL stored with the paused
        // task works again.
        server = restartServer(port);
        try {
            // Turning the network off and then on must resume the paused task, and the finished
            // file must equal all 45056 bytes.
            setNetwork(false);
            setNetwork(true);
            String path = DownloadHelper.getApkPath("com.example.videochat");
            assertEquals("file://" + path, nextStarted().getDataString());
            assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadsLeftByTheLastRunStartAgain() throws Exception {
        StoreServer server = startServer();
        giveFreeSpace();
        try {
            // a row the last run left in the table, as ASApplication's ResumeDownloadThread finds it
            AppDownloadingTable.addRecord("com.example.musicwave", serverUrl("/apk/com.example.musicwave.apk"), null,
                    "Music Wave", 0, 1L, "downloading", "0.04M");
            // The thread restarts the download from the table row, and the finished file must be
            // 36864 bytes long.
            new ResumeDownloadThread().start();
            Intent install = nextStarted();
            String path = DownloadHelper.getApkPath("com.example.musicwave");
            assertEquals("file://" + path, install.getDataString());
            assertEquals(36864, new File(path).length());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aSessionLeavesRecordsOfItsPagesAndButtons() throws Exception {
        StoreServer server = startServer();
        giveFreeSpace();
        try {
            // The tracking engine must be ready before the first page opens.
            TrackersTest.waitForEngine();
            // next() takes the intent that was just started, pauses and stops the current activity
            // and opens the new one, so each step below walks the session as a back stack.
            ActivityController<?> home = next(launch());
            home.get().findViewById(R.id.content_view).requestFocus();
            ((ViewGroup) home.get().findViewById(R.id.content_view)).getChildAt(0).performClick();
            ActivityController<?> store = next(home);
            View tiles = store.get().findViewById(R.id.content_view);
            waitFor("the app page", () -> tiles.getVisibility() == View.VISIBLE);
            // Child 8 of the app page is a category; its click is recorded as AppStore_VIEW_9, and
            // home child 0 as Recommed_VIEW_1, so the view number is the index plus one.
            View category = ((ViewGroup) tiles).getChildAt(8);
            category.performClick();
            ActivityController<?> list = next(store);
            GridView grid = list.get().findViewById(R.id.app_grid);
            waitFor("the apps", () -> grid.getChildCount() > 0);
            // The first app opens the detail page and its DetailDialog; the wait ends once the
            // action button has the focus.
            grid.performItemClick(grid.getChildAt(0), 0, 0);
            ActivityController<?> detailPage = next(list);
            DetailDialog detail = (DetailDialog) ShadowDialog.getLatestDialog();
            waitFor("the details", () -> detail.findViewById(R.id.detail_action).isFocused());
            detail.findViewById(R.id.detail_action).performClick();
            detail.cancel(); // back
            // Ends the detail page and resumes the list, as Back would, before the engine is shut
            // down.
            detailPage.pause().stop().destroy();
            list.resume();
            TBSEngine.uninit(); // as the application terminates

            String packets = TrackersTest.readPackets(app);
            // Every page visited must have both its 2001 and its 2002 record, and every click its
            // 2101 record.
            for (String record : new String[] { "||Recommed||2001||", "||Recommed||2002||", "||AppStore||2001||",
                    "||AppStore||2002||", "||AppList||2001||", "||AppList||2002||", "||AppDetail||2001||",
                    "||AppDetail||2002||", "||Button||2101||Recommed_VIEW_1||", "||Button||2101||AppStore_VIEW_9||",
                    "||Button||2101||OPEN_DETAIL||", "||Button||2101||INSTALL||" }) {
                assertTrue(record, packets.contains(record));
            }
            // The INSTALL click started a download, so it is cancelled and the test waits until no
            // task is left, so that it cannot reach the next test.
            DownloadHelper.cancelDownload("com.example.moviebox");
            waitFor("the cancel", () -> !DownloadHelper.hasTasks());
        } finally {
            server.stop();
        }
    }

    /** Opens the activity that the current one started, which goes to the background. */
    private ActivityController<?> next(ActivityController<?> current) throws Exception {
        // The started intent is taken before the current activity pauses, and the new one is
        // opened last, so it ends up resumed and in front.
        Intent intent = nextStarted();
        current.pause().stop();
        return open(intent);
    }
}
