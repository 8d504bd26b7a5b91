/*
 * Checks the store's self-update offer with the store server replacement, which is started once
 * for the whole class. The app is started by Robolectric and shows a two-button dialog saying a
 * new store version is downloaded. Declining closes the dialog and starts nothing. Calling
 * SelfUpdater.checkSelfUpdate again brings the dialog back, and accepting starts an activity whose
 * data is the file url of the downloaded apk, which must hold 30000 bytes.
 */
package com.yz.tv.appstore;

import static com.yz.tv.appstore.StoreTestSupport.giveFreeSpace;
import static com.yz.tv.appstore.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.status.SelfUpdater;
import com.yz.tv.appstore.widget.DoubleButtonDialog;
import com.yz.tv.stubs.StoreServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {
    private static StoreServer server;

    /** The store server is up before ASApplication starts, so its start-up check reaches it. */
    @BeforeClass
    public static void startStore() throws Exception {
        server = StoreTestSupport.startServer();
    }

    @AfterClass
    public static void stopStore() {
        server.stop();
    }

    private static Dialog updateDialog() throws InterruptedException {
        // Both checks are needed: an earlier dialog may still be the latest, and a dialog may
        // exist before it is shown.
        waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof DoubleButtonDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerStoreIsDownloadedAndInstalledWhenTheUserSaysSo() throws Exception {
        // Without registered free space, the app's storage checks would see an empty device.
        giveFreeSpace();
        Application app = RuntimeEnvironment.getApplication();
        Dialog later = updateDialog();
        assertEquals("应用商店新版本已下载，是否现在更新？", ((TextView) later.findViewById(R.id.message)).getText().toString());
        later.findViewById(R.id.button2).performClick(); // next time
        assertFalse(later.isShowing());
        // Declining must not start the installer or any other activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        SelfUpdater.getInstance().checkSelfUpdate(); // the next start asks again
        Dialog now = updateDialog();
        now.findViewById(R.id.button1).performClick(); // update now
        String apk = DownloadHelper.getApkPath(ExcludedPackages.excludedPackage);
        // The installer is opened on the local apk path given by DownloadHelper for that package.
        assertEquals("file://" + apk, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(30000, new File(apk).length());
    }
}
