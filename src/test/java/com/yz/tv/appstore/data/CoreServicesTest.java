/*
 * Tests the data layer directly against the stub server. The tests cover PreloadManager fetching
 * and keeping the home page and category pages, DownloadHelper downloading an apk, resuming a
 * partial file and starting the installer, and failures reported by RequestLoader and
 * PreloadManager. Every preload reports through one callback that appends to states, so tests wait
 * on that list's size to know how many loads have ended. setUp starts the server and gives free
 * space before each test; tearDown stops whichever server the field holds.
 */
package com.yz.tv.appstore.data;

import static com.yz.tv.appstore.StoreTestSupport.giveFreeSpace;
import static com.yz.tv.appstore.StoreTestSupport.nextStarted;
import static com.yz.tv.appstore.StoreTestSupport.serverUrl;
import static com.yz.tv.appstore.StoreTestSupport.startServer;
import static com.yz.tv.appstore.StoreTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.db.AppDownloadingTable;
import com.yz.tv.appstore.error.AppError;
import com.yz.tv.appstore.net.RequestFactory;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.catapp.CatAppListResponse;
import com.yz.tv.appstore.net.home.HomePageRequest;
import com.yz.tv.appstore.net.home.HomePageResponse;
import com.yz.tv.appstore.vo.InfoOfPosition;
import com.yz.tv.http.ResponseCallback;
import com.yz.tv.stubs.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreServicesTest {
    /**
     * The Gson type of the wrapped home response, which tells the preload how to parse the body.
     */
    private static final Type HOME_TYPE = new TypeToken<ResponseWrapper<HomePageResponse>>() {}.getType();

    private StoreServer server;
    private final List<PreloadState> states = new ArrayList<PreloadState>();
    /**
     * Records every reported PreloadState in the order it arrives.
     */
    private final PreloadCallback callback = states::add;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        giveFreeSpace();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The bytes that the server sends for a package's apk. */
    public static byte[] apk(String packageName, int length) {
        // Fills length bytes by repeating the package name: for com.example.chess (17 bytes), byte
        // i is name[i % 17]. The same function builds the expected file, so a download that skips
        // or repeats a range fails the byte comparison.
        byte[] name = packageName.getBytes();
        byte[] apk = new byte[length];
        for (int i = 0; i < length; i++) {
            apk[i] = name[i % name.length];
        }
        return apk;
    }

    /** Downloads the package's apk from the server and checks the install intent and the whole file. */
    private static void downloadAndInstall(String packageName, int length) throws Exception {
        DownloadHelper.downloadApk(packageName, serverUrl("/apk/" + packageName + ".apk"), "App", null, "0.04M");
        Intent install = nextStarted();
        String path = DownloadHelper.getApkPath(packageName);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent is a VIEW of the file URI of getApkPath, and the file must hold
        // exactly the bytes apk() gives.
        assertEquals("file://" + path, install.getDataString());
        assertArrayEquals(apk(packageName, length), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void preloadsTheHomePage() throws Exception {
        PreloadManager.preloadData(new HomePageRequest(), HOME_TYPE, callback);
        waitFor("the preload", () -> !states.isEmpty());
        assertEquals(PreloadState.SUCCESS, states.get(0));

        // The result is looked up by a new but equal HomePageRequest, so lookup depends on request
        // equality and not on identity.
        HomePageResponse home = (HomePageResponse) PreloadManager.getPreloadedData(new HomePageRequest());
        List<InfoOfPosition> tiles = home.getDataList();
        assertEquals(7, tiles.size());
        assertEquals("Game Hall", tiles.get(1).getName());
        assertEquals(serverUrl("/img/home_4.png"), tiles.get(3).getNormalIcon());
        assertEquals(serverUrl("/img/home_bg.png"), home.getBackground());

        // each page of a category is kept apart
        Type listType = new TypeToken<ResponseWrapper<CatAppListResponse>>() {}.getType();
        // Pages are loaded one after another. count is a final copy for the lambda: after page 1,
        // states holds 2 entries (home plus page 1), and after page 2 it holds 3.
        for (int page = 1; page <= 2; page++) {
            PreloadManager.preloadData(RequestFactory.createListRequest("c_tools", page), listType, callback);
            int count = page + 1;
            waitFor("the page", () -> states.size() == count);
        }
        // Page 1 holds 100 apps and page 2 holds 30, so a cache keyed only by category would give
        // the same list twice.
        assertEquals(100, ((CatAppListResponse) PreloadManager.getPreloadedData(RequestFactory.createListRequest("c_tools", 1))).getAppList().size());
        assertEquals(30, ((CatAppListResponse) PreloadManager.getPreloadedData(RequestFactory.createListRequest("c_tools", 2))).getAppList().size());
    }

    @Test
    public void downloadsAnApkAndHandsItToTheInstaller() throws Exception {
        downloadAndInstall("com.example.chess", 40960);
        // A finished download leaves no row in AppDownloadingTable.
        assertTrue(AppDownloadingTable.listAll().isEmpty());
    }

    @Test
    public void resumesFromAPartialFileWithARange() throws Exception {
        String packageName = "com.example.spacechess";
        // The .tmp beside path index 1 holds the first 10000 of 30720 bytes, which the download
        // must resume so that only the remaining 20720 come from the server.
        File tmp = new File(DownloadHelper.getApkPaths(packageName)[1] + ".tmp");
        tmp.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(tmp)) {
            out.write(apk(packageName, 30720), 0, 10000);
        }
        downloadAndInstall(packageName, 30720);

        // a partial file on the unmounted sdcard is left there; the next path starts from zero
        File unusable = new File(DownloadHelper.getApkPaths("com.example.blocks")[0] + ".tmp");
        unusable.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(unusable)) {
            out.write(apk("com.example.blocks", 20480), 0, 10000);
        }
        downloadAndInstall("com.example.blocks", 20480);
    }

    @Test
    public void failsWithoutTheServerOrWithAnUnreadableAnswer() throws Exception {
        List<Integer> codes = new ArrayList<Integer>();
        // With the server stopped, the request must end in onError with NETWORK_ERROR's code;
        // onSuccess records 0 so that a success would fail the assertion.
        server.stop();
        RequestLoader.request(new HomePageRequest(), new ResponseCallback() {
            @Override
            public void onError(Object key, int code) {
                codes.add(code);
            }

            @Override
            public void onSuccess(Object key, Object body) {
                codes.add(0);
            }
        }, false);
        waitFor("the error", () -> !codes.isEmpty());
        assertEquals(Integer.valueOf(AppError.NETWORK_ERROR.getCode()), codes.get(0));

        // A new server is started, and assigning it to the field lets tearDown stop it. The API is
        // then pointed at a PNG, so an answer arrives but is not JSON and the preload must report
        // FAIL.
        server = startServer();
        System.setProperty("appstore.api", serverUrl("/img/not-json.png"));
        PreloadManager.preloadData(new HomePageRequest(), HOME_TYPE, callback);
        waitFor("the preload", () -> !states.isEmpty());
        assertEquals(PreloadState.FAIL, states.get(0));
    }
}
