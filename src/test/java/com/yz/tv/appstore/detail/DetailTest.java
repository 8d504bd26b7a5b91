/*
 * Drives the app-detail dialog against a local StoreServer, from the opening intent to the final
 * result. AppDetailActivity is built from an intent, either a deep link with an id query or an
 * appId extra, and it shows a DetailDialog. The tests wait for the dialog's progress bar to go,
 * press OK with DPAD key events, and then check the intents started, the APK files written, the
 * rows left in the tables, the toasts and the broadcasts. setUp gives every test a running server,
 * free storage and non-touch mode, and tearDown stops whichever server is current. The last test
 * calls InstallStatusResolver directly to pin the mapping from download states to button states.
 */
package com.yz.tv.appstore.detail;

import static com.yz.tv.appstore.StoreTestSupport.droppingPeer;
import static com.yz.tv.appstore.StoreTestSupport.giveFreeSpace;
import static com.yz.tv.appstore.StoreTestSupport.idleFor;
import static com.yz.tv.appstore.StoreTestSupport.installApp;
import static com.yz.tv.appstore.StoreTestSupport.leaveTouchMode;
import static com.yz.tv.appstore.StoreTestSupport.restartServer;
import static com.yz.tv.appstore.StoreTestSupport.nextStarted;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.data.CoreServicesTest;
import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.db.AppDownloadingTable;
import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.status2.AppUiStatus;
import com.yz.tv.appstore.status2.InstallStatusResolver;
import com.yz.tv.appstore.widget.SingleButtonDialog;
import com.yz.tv.stubs.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    /**
     * Not final because the network-pause test stops this server and puts a restarted one here,
     * and tearDown must stop that one.
     */
    private StoreServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = startServer();
        giveFreeSpace();
        // The focus assertions and the key presses act on the dialog with touch mode off.
        leaveTouchMode();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * setup() runs the activity through create, start and resume, and the dialog it shows is the
     * latest one. The progress bar becomes GONE both when the details arrive and when the no-data
     * view is shown, so callers may rely on the content being settled.
     */
    static DetailDialog open(Intent intent) throws InterruptedException {
        Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
        DetailDialog dialog = (DetailDialog) ShadowDialog.getLatestDialog();
        waitFor("the details", () -> dialog.progressBar.getVisibility() == View.GONE);
        return dialog;
    }

    static String text(DetailDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * A full press needs both the down and the up event; the dialog turns it into a press of its
     * action button.
     */
    static void ok(DetailDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
    }

    @Test
    public void detailShowsTheAppAndBackClosesIt() throws Exception {
        // The app is picked by the id query parameter of a deep link, while the other tests use
        // the appId extra.
        ActivityController<AppDetailActivity> page = Robolectric.buildActivity(AppDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("appstore://detail?id=com.example.chess"))).setup();
        DetailDialog dialog = (DetailDialog) ShadowDialog.getLatestDialog();
        waitFor("the details", () -> dialog.progressBar.getVisibility() == View.GONE);
        assertEquals("Chess Master", text(dialog, R.id.detail_app_name));
        assertEquals("作者：Board Works", text(dialog, R.id.detail_app_anthor));
        assertEquals("下载：10000+", text(dialog, R.id.detail_app_downLoad_times));
        assertEquals("版本：1.3", text(dialog, R.id.detail_app_version));
        assertEquals("发布：2026-10-01", text(dialog, R.id.detail_app_release_time));
        assertEquals("大小：0.04M", text(dialog, R.id.detail_app_size));
        assertEquals("Play chess against the TV.\nTen levels.", text(dialog, R.id.detail_app_description));
        assertEquals("免费安装", text(dialog, R.id.detail_action_textView));

        // After Back is pressed, the 300 ms idle lets the dismissal finish the activity before
        // isFinishing is checked.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idleFor(300);
        assertTrue(page.get().isFinishing());

        // An id that yields no data must show the no-data view with the no_content drawable
        // instead of details.
        DetailDialog missing = open(new Intent().putExtra("appId", "999"));
        assertEquals(View.VISIBLE, missing.noDataView.getVisibility());
        ImageView tips = missing.noDataView.findViewById(R.id.wrong_tips);
        assertEquals(R.drawable.no_content, shadowOf(tips.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theBuyButtonOpensTheAccessoryLink() throws Exception {
        DetailDialog dialog = open(new Intent().putExtra("appId", "102"));
        assertEquals(View.VISIBLE, dialog.buyDeviceView.getVisibility());
        dialog.buyDeviceView.performClick();
        // The click starts an ACTION_VIEW intent for the accessory's shop link, which nextStarted
        // hands back.
        Intent buy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(Uri.parse("http://shop.example.com/racing-wheel"), buy.getData());

        // With checkActivities on, Robolectric makes startActivity throw when nothing resolves the
        // intent, so the second click takes the error path: a toast, with focus moving to the
        // install progress bar.
        shadowOf(app).checkActivities(true); // nothing handles the link
        dialog.buyDeviceView.requestFocus();
        dialog.buyDeviceView.performClick();
        assertEquals(app.getString(R.string.detail_open_buy_device_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.installProgressBar.isFocused());
    }

    /** Records the action button's label after each status change of the package. */
    static List<String> labels(DetailDialog dialog, String packageName) {
        List<String> labels = new ArrayList<String>();
        AppStatusHandler.getInstance().addListener(event -> {
            if (packageName.equals(event.getApp().getPkName())) {
                String label = text(dialog, R.id.detail_action_textView);
                if (labels.isEmpty() || !labels.get(labels.size() - 1).equals(label)) {
                    labels.add(label);
                }
            }
        });
        return labels;
    }

    /** The system's installer: the package is added and the system says so. */
    void systemInstalls(String packageName, int versionCode) {
        installApp(packageName, versionCode);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    @Test
    public void installDownloadsHandsToTheInstallerAndOpensOnceAdded() throws Exception {
        DetailDialog dialog = open(new Intent().putExtra("appId", "101"));
        List<String> labels = labels(dialog, "com.example.chess");
        ok(dialog);
        Intent install = nextStarted();
        String path = DownloadHelper.getApkPath("com.example.chess");
        assertEquals("file://" + path, install.getDataString());
        assertEquals(40960, new File(path).length());
        waitFor("the installing label", () -> labels.size() == 2);
        // During the download the button offers to cancel it, then it shows the installing state.
        assertEquals("[取消下载, 正在安装]", labels.toString());

        systemInstalls("com.example.chess", 3);
        // Each poll idles 20 ms so that the broadcast receiver and the UI update can run.
        waitFor("the installed state", () -> {
            idleFor(20);
            return "打开".equals(text(dialog, R.id.detail_action_textView));
        });
        // Once the package is added, its downloading row is deleted.
        assertTrue(AppDownloadingTable.listAll().isEmpty());
        waitFor("the app-info broadcast", () -> {
            idleFor(20);
            // After the install, the store broadcasts the app's name and category as extras of
            // this action.
            return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.yunos.appstore.appname".equals(i.getAction()));
        });
        Intent info = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.yunos.appstore.appname".equals(i.getAction())).findFirst().get();
        assertEquals("Chess Master", info.getStringExtra("name"));
        assertEquals("g_board", info.getStringExtra("catCode"));
        assertEquals("Board", info.getStringExtra("catName"));

        assertEquals("Chess Master已添加成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void okDuringTheDownloadCancelsIt() throws Exception {
        // Pressing OK a second time while progress events arrive cancels the download: the label
        // goes back to the free-install one, the partial APK and the table row go, and no
        // installer is started.
        DetailDialog dialog = open(new Intent().putExtra("appId", "202"));
        ok(dialog);
        waitFor("the progress", () -> {
            idleFor(10);
            return AppStatusHandler.getStatus("com.example.moviebox") == AppStatus.DOWNLOAD_PROGRESS;
        });
        ok(dialog);
        waitFor("the cancel", () -> {
            idleFor(10);
            return "免费安装".equals(text(dialog, R.id.detail_action_textView));
        });
        assertFalse(DownloadHelper.hasApkFile("com.example.moviebox"));
        assertTrue(AppDownloadingTable.listAll().isEmpty());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aDownloadPausedByTheNetworkContinuesWhereItStopped() throws Exception {
        DetailDialog dialog = open(new Intent().putExtra("appId", "102"));
        // The peer must take over the server's own port, read from the appstore.api property, so
        // the download URL stays the same; the server is stopped to free that port.
        int port = Uri.parse(System.getProperty("appstore.api")).getPort();
        server.stop();
        byte[] apk = CoreServicesTest.apk("com.example.kart", 61440);
        // The peer serves only the first 20000 of the 61440 bytes and then drops the connection,
        // which pauses the download.
        ServerSocket peer = droppingPeer(port, apk, 20000, 500);
        ok(dialog);
        waitFor("the pause", () -> {
            idleFor(20);
            return "继续下载".equals(text(dialog, R.id.detail_action_textView));
        });
        // The partial data sits in a .tmp file next to the final path, and its 20000 bytes mark
        // where the resumed download must start.
        File tmp = new File(DownloadHelper.getApkPath("com.example.kart") + ".tmp");
        assertEquals(20000, tmp.length());
        peer.close();

        // With the server back on the same port, OK resumes the download, and the finished file
        // must equal the whole APK byte for byte, so the kept prefix and the rest join correctly.
        server = restartServer(port);
        ok(dialog);
        Intent install = nextStarted();
        String path = DownloadHelper.getApkPath("com.example.kart");
        assertEquals("file://" + path, install.getDataString());
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void anAppWithANewerVersionUpdatesThroughTheSamePath() throws Exception {
        // Version 3 is installed and cached, and an update row offers version 4, so the button
        // shows the free-update label.
        installApp("com.example.tennis", 3);
        InstalledAppCache.loadAppInfo("com.example.tennis");
        CouldUpdateTable.addRecord("com.example.tennis", serverUrl("/apk/com.example.tennis.apk"), null, "Tennis Pro", "4", "0.02M");
        DetailDialog dialog = open(new Intent().putExtra("appId", "105"));
        assertEquals("免费更新", text(dialog, R.id.detail_action_textView));
        ok(dialog);
        Intent install = nextStarted();
        assertEquals("file://" + DownloadHelper.getApkPath("com.example.tennis"), install.getDataString());
        // The update takes the install path: a 25600-byte APK from the stub server is handed to
        // the installer.
        assertEquals(25600, new File(DownloadHelper.getApkPath("com.example.tennis")).length());
    }

    @Test
    public void openLaunchesTheAppAndAutoopenDoesItOnceInstalled() throws Exception {
        installApp("com.example.blocks", 2);
        InstalledAppCache.loadAppInfo("com.example.blocks");
        DetailDialog dialog = open(new Intent().putExtra("appId", "103"));
        // Because the package is installed and cached, the action becomes open; OK launches its
        // component and broadcasts an openapp intent naming the package.
        assertEquals("打开", text(dialog, R.id.detail_action_textView));
        ok(dialog);
        assertEquals("com.example.blocks", nextStarted().getComponent().getPackageName());
        waitFor("the open broadcast", () -> {
            idleFor(20);
            return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.yunos.appstore.openapp".equals(i.getAction())
                    && "com.example.blocks".equals(i.getStringExtra("packageName")));
        });

        // With autoopen set to "true", the app is launched as soon as its PACKAGE_ADDED broadcast
        // arrives, without another press.
        DetailDialog auto = open(new Intent().putExtra("appId", "205").putExtra("autoopen", "true"));
        ok(auto);
        // The installer intent is taken off first, so the next started activity is the launched
        // app.
        nextStarted(); // the installer
        systemInstalls("com.example.news", 31);
        assertEquals("com.example.news", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void noApkNoNetworkOrNoSpaceAreToldToTheUser() throws Exception {
        DetailDialog arcade = open(new Intent().putExtra("appId", "106"));
        // An app without an APK is refused with a toast before any download starts.
        ok(arcade);
        idleFor(20);
        assertEquals("应用资源不存在", ShadowToast.getTextOfLatestToast());

        DetailDialog weather = open(new Intent().putExtra("appId", "201"));
        // With the network off, OK only shows the no-network toast.
        setNetwork(false);
        ok(weather);
        idleFor(20);
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());

        setNetwork(true);
        // Registers /data with just 100 available blocks, replacing the space given in setUp, so
        // the download is refused with a SingleButtonDialog saying how much more Weather Now
        // needs.
        ShadowStatFs.registerStats("/data", 1000000, 100, 100);
        ok(weather);
        waitFor("the lack of space", () -> {
            idleFor(20);
            return ShadowDialog.getLatestDialog() instanceof SingleButtonDialog;
        });
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        // The message text is passed as the assertion message so that a failure shows the actual
        // wording.
        assertTrue(message.getText().toString(), message.getText().toString().startsWith("存储空间不足：Weather Now还需要"));
    }

    @Test
    public void theButtonFollowsTheAppsState() {
        // Each expected UI state pairs with the download state at the same index; com.none is
        // never installed, so only the given state decides.
        String[] expected = { "STATUS_DOWNLOAD_PROGRESS", "STATUS_DOWNLOAD_PROGRESS", "STATUS_DOWNLOAD_PROGRESS",
                "STATUS_DOWNLOAD_WAITING", "STATUS_INSTALLING", "STATUS_INSTALLING", "STATUS_DOWNLOAD_PAUSE",
                "STATUS_INSTALLED", "STATUS_UPDATE", "STATUS_UNINSTALLING", "STATUS_NOT_INSTALL", "STATUS_NOT_INSTALL" };
        AppStatus[] statuses = { AppStatus.DOWNLOADING, AppStatus.DOWNLOAD_START, AppStatus.DOWNLOAD_PROGRESS,
                AppStatus.DOWNLOAD_WAIT, AppStatus.INSTALLING, AppStatus.DOWNLOAD_COMPLETED, AppStatus.DOWNLOAD_PAUSED,
                AppStatus.INSTALLED, AppStatus.WAIT_UPDATE, AppStatus.UNINSTALLING, AppStatus.UNKNOWN, AppStatus.DOWNLOAD_CANCEL };
        for (int i = 0; i < statuses.length; i++) {
            assertEquals(expected[i], InstallStatusResolver.resolveStatus(statuses[i], "com.none").toString());
        }
        // UNKNOWN falls back to what is known of the package: installed in the cache gives
        // INSTALLED, and an update row added on top gives UPDATE.
        installApp("com.example.musicwave", 9);
        InstalledAppCache.loadAppInfo("com.example.musicwave");
        assertEquals(AppUiStatus.STATUS_INSTALLED, InstallStatusResolver.resolveStatus(AppStatus.UNKNOWN, "com.example.musicwave"));
        CouldUpdateTable.addRecord("com.example.musicwave", "http://h/m.apk", null, "Music Wave", "10", "1M");
        assertEquals(AppUiStatus.STATUS_UPDATE, InstallStatusResolver.resolveStatus(AppStatus.UNKNOWN, "com.example.musicwave"));
    }
}
