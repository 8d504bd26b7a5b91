/*
 * Drives the app-management list against a local StoreServer. Each test first builds the device's
 * state: cached installs, update rows, and downloads fed by a peer that stops part way. It then
 * opens the manage dialog from a launch with index 3. Rows are read from the ListView's attached
 * children, each a heading or an app name with its state, and the action buttons a row shows once
 * focused are read and clicked to check the installer, uninstall and launch intents. The last test
 * drives ManagerAppListItem alone, with no dialog, to fix which actions each state offers.
 */
package com.yz.tv.appstore.manage;

import static com.yz.tv.appstore.StoreTestSupport.droppingPeer;
import static com.yz.tv.appstore.StoreTestSupport.forgetEarlierApps;
import static com.yz.tv.appstore.StoreTestSupport.giveFreeSpace;
import static com.yz.tv.appstore.StoreTestSupport.idleFor;
import static com.yz.tv.appstore.StoreTestSupport.installApp;
import static com.yz.tv.appstore.StoreTestSupport.launch;
import static com.yz.tv.appstore.StoreTestSupport.leaveTouchMode;
import static com.yz.tv.appstore.StoreTestSupport.nextStarted;
import static com.yz.tv.appstore.StoreTestSupport.openStarted;
import static com.yz.tv.appstore.StoreTestSupport.serverUrl;
import static com.yz.tv.appstore.StoreTestSupport.startServer;
import static com.yz.tv.appstore.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.data.CoreServicesTest;
import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.vo.AppDisplayInfo;
import com.yz.tv.stubs.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        giveFreeSpace();
        // With the apps of earlier tests forgotten, the list holds only what the test sets up, and
        // the empty-list test relies on that.
        forgetEarlierApps();
        leaveTouchMode();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Installs a package as an earlier install left it: on the device and in the store's cache. */
    private static void installed(String packageName, int versionCode) {
        installApp(packageName, versionCode);
        InstalledAppCache.loadAppInfo(packageName);
    }

    /** An update the version check found, as it leaves it in the table. */
    private static void updatable(String packageName, int versionCode, String name) {
        installed(packageName, versionCode);
        CouldUpdateTable.addRecord(packageName, serverUrl("/apk/" + packageName + ".apk"), null, name,
                String.valueOf(versionCode + 1), "0.04M");
    }

    /**
     * The launch is opened to show the manage dialog. After the progress bar goes, the 100 ms idle
     * lets the ListView lay out its children, which rows() and row() read.
     */
    private static ManageDialog openManage() throws Exception {
        launch(new Intent().putExtra("index", 3));
        openStarted();
        ManageDialog dialog = (ManageDialog) ShadowDialog.getLatestDialog();
        waitFor("the list", () -> dialog.progressBar.getVisibility() == View.GONE);
        idleFor(100);
        return dialog;
    }

    private static ListView list(ManageDialog dialog) {
        return dialog.findViewById(R.id.manage_app_list);
    }

    /** What each row shows: the head's text, or the app's name and state. */
    private static List<String> rows(ManageDialog dialog) {
        List<String> rows = new ArrayList<String>();
        ListView list = list(dialog);
        for (int i = 0; i < list.getChildCount(); i++) {
            ManagerAppListItem item = (ManagerAppListItem) list.getChildAt(i);
            if (item.isHeadShown()) {
                rows.add(text(item, R.id.manager_app_head_info));
            } else {
                TextView state = item.findViewById(R.id.mananger_app_state);
                boolean shown = state.getVisibility() == View.VISIBLE && state.getText().length() > 0;
                rows.add(text(item, R.id.mananger_app_name) + (shown ? " " + state.getText() : ""));
            }
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Headings are skipped, and an AssertionError fails the test when no row has that name.
     */
    private static ManagerAppListItem row(ManageDialog dialog, String name) {
        ListView list = list(dialog);
        for (int i = 0; i < list.getChildCount(); i++) {
            ManagerAppListItem item = (ManagerAppListItem) list.getChildAt(i);
            if (!item.isHeadShown() && name.equals(text(item, R.id.mananger_app_name))) {
                return item;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The labels of the actions a row shows once selected. */
    private static List<String> actions(ManagerAppListItem item) {
        item.findViewById(R.id.manager_info).requestFocus();
        idleFor(20);
        List<String> actions = new ArrayList<String>();
        for (int[] ids : new int[][] { { R.id.manager_app_action1, R.id.manager_app_action1_text },
                { R.id.manager_app_action2, R.id.manager_app_action2_text } }) {
            if (item.findViewById(ids[0]).getVisibility() == View.VISIBLE) {
                actions.add(text(item, ids[1]));
            }
        }
        return actions;
    }

    @Test
    public void listsDownloadsUpdatesAndInstalledAppsOnceWithTheirActions() throws Exception {
        installed("com.example.blocks", 2);
        updatable("com.example.chess", 2, "Chess Master");
        // With port 0 the peer binds any free port, which getLocalPort then reports. It sends
        // 16384 of the 409600 bytes, which is 4% and matches the Movie Box row below.
        ServerSocket peer = droppingPeer(0, CoreServicesTest.apk("com.example.moviebox", 409600), 16384, 1500);
        String peerUrl = "http://127.0.0.1:" + peer.getLocalPort() + "/apk/";
        DownloadHelper.downloadApk("com.example.moviebox", peerUrl + "m.apk", "Movie Box", null, "0.39M");
        // The second download is still waiting behind the first when the list opens.
        DownloadHelper.downloadApk("com.example.weather", peerUrl + "w.apk", "Weather Now", null, "0.02M");
        waitFor("the running download", () -> {
            idleFor(20);
            return DownloadHelper.getDownloadStatus("com.example.moviebox") > 0;
        });

        ManageDialog dialog = openManage();
        List<String> rows = rows(dialog);
        // The order asserted is the update heading, then the downloads, then the updatable app,
        // then the plain install.
        assertEquals("[1个应用可以更新, Movie Box 4%, Weather Now 等待下载, chess, blocks]", rows.toString());
        assertEquals("[取消]", actions(row(dialog, "Movie Box")).toString());
        assertEquals("[取消]", actions(row(dialog, "Weather Now")).toString());
        assertEquals("[更新, 卸载]", actions(row(dialog, "chess")).toString());
        assertEquals("[卸载]", actions(row(dialog, "blocks")).toString());

        // Cancel both downloads, closing the peer and waiting for the pause first, so that no
        // download outlives the test.
        DownloadHelper.cancelDownload("com.example.weather");
        peer.close();
        waitFor("the dropped download", () -> AppStatusHandler.getStatus("com.example.moviebox") == AppStatus.DOWNLOAD_PAUSED);
        DownloadHelper.cancelDownload("com.example.moviebox");
    }

    @Test
    public void anEmptyListShowsNoData() throws Exception {
        ManageDialog dialog = openManage();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.manage_no_data).getVisibility());
    }

    @Test
    public void updateOneThenAllFollowTheInstallPath() throws Exception {
        updatable("com.example.chess", 2, "Chess Master");
        updatable("com.example.tennis", 3, "Tennis Pro");
        ManageDialog dialog = openManage();
        // The heading counts the rows that can update: two here, one once chess is installing.
        assertEquals("2个应用可以更新", rows(dialog).get(0));

        ManagerAppListItem chess = row(dialog, "chess");
        actions(chess);
        chess.findViewById(R.id.manager_app_action1).performClick();
        Intent install = nextStarted();
        assertEquals("file://" + DownloadHelper.getApkPath("com.example.chess"), install.getDataString());
        // While chess installs, its row shows the name stored in the update row together with the
        // installing state.
        waitFor("the installing row", () -> rows(dialog).contains("Chess Master 正在安装"));
        assertEquals("1个应用可以更新", rows(dialog).get(0));

        // Clicking the heading updates the ones left, which here is only tennis, through the same
        // installer path.
        list(dialog).getChildAt(0).findViewById(R.id.manager_app_head).performClick();
        install = nextStarted();
        assertEquals("file://" + DownloadHelper.getApkPath("com.example.tennis"), install.getDataString());
    }

    @Test
    public void removeGoesOnceTheSystemRemovedThePackage() throws Exception {
        installed("com.example.blocks", 2);
        updatable("com.example.chess", 2, "Chess Master");
        ManageDialog dialog = openManage();

        ManagerAppListItem chess = row(dialog, "chess");
        assertEquals("[更新, 卸载]", actions(chess).toString());
        // Uninstall only asks the system through an ACTION_DELETE intent, so the row stays until
        // the package manager drops the package and the PACKAGE_REMOVED broadcast arrives.
        chess.findViewById(R.id.manager_app_action2).performClick();
        Intent delete = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.chess", delete.getDataString());

        shadowOf(app.getPackageManager()).deletePackage("com.example.chess"); // the system's part
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.chess")));
        waitFor("the row to go", () -> {
            idleFor(20);
            // Once chess is gone, its row and the update heading both leave, and only blocks
            // remains.
            return rows(dialog).toString().equals("[blocks]");
        });
    }

    @Test
    public void okOnARowLaunchesItsApp() throws Exception {
        installed("com.example.blocks", 2);
        // Installed through the three-argument form, this package can't be launched, so OK on its
        // row shows the damaged-app toast instead of starting it.
        installApp("com.example.service", 1, false);
        InstalledAppCache.loadAppInfo("com.example.service");
        ManageDialog dialog = openManage();

        row(dialog, "blocks").findViewById(R.id.manager_info).performClick();
        assertEquals("com.example.blocks", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        row(dialog, "service").findViewById(R.id.manager_info).performClick();
        assertEquals("应用已损坏，无法打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStateOffersItsActions() {
        // Each case gives a download state, whether the app is a system app, and the labels
        // expected; system apps never offer uninstall.
        Object[][] cases = { { AppStatus.DOWNLOAD_PROGRESS, false, "[取消]" }, { AppStatus.DOWNLOAD_WAIT, false, "[取消]" },
                { AppStatus.DOWNLOAD_PAUSED, false, "[继续, 取消]" }, { AppStatus.INSTALLING, false, "[]" },
                { AppStatus.INSTALLED, false, "[卸载]" }, { AppStatus.INSTALLED, true, "[]" },
                { AppStatus.WAIT_UPDATE, false, "[更新, 卸载]" }, { AppStatus.WAIT_UPDATE, true, "[更新]" } };
        for (Object[] c : cases) {
            // A fresh item for each case keeps earlier buttons from leaking, and setSelectedStyle
            // shows the actions without needing focus.
            ManagerAppListItem item = new ManagerAppListItem(app);
            AppDisplayInfo info = new AppDisplayInfo("com.example.row");
            info.setName("Row");
            info.setStatus((AppStatus) c[0]);
            info.setSystem((Boolean) c[1]);
            item.setData(info);
            item.setSelectedStyle();
            List<String> shown = new ArrayList<String>();
            if (item.findViewById(R.id.manager_app_action1).getVisibility() == View.VISIBLE) {
                shown.add(text(item, R.id.manager_app_action1_text));
            }
            if (item.findViewById(R.id.manager_app_action2).getVisibility() == View.VISIBLE) {
                shown.add(text(item, R.id.manager_app_action2_text));
            }
            // The state and the flag name the failing case in the message.
            assertEquals(c[0] + " " + c[1], c[2], shown.toString());
        }
    }
}
