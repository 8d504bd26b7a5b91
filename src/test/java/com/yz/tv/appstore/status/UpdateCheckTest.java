/*
 * Checks the update check end to end against the local StoreServer. Four apps are installed at
 * known version codes and loaded into InstalledAppCache, and AppStoreActivity is opened. A
 * VersionCheckRequest with UpdateCheckCallback is then run directly. The test asserts that only
 * the app whose catalogue version is higher reaches CouldUpdateTable, AppNameHolderTable and
 * AppStatusHandler, that the update badge turns visible, and that the badge draws its count in a
 * smaller font once the count passes 99. The server is stopped in finally, so a failed assertion
 * still frees its port.
 */
package com.yz.tv.appstore.status;

import static com.yz.tv.appstore.StoreTestSupport.forgetEarlierApps;
import static com.yz.tv.appstore.StoreTestSupport.installApp;
import static com.yz.tv.appstore.StoreTestSupport.startServer;
import static com.yz.tv.appstore.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.activity.AppStoreActivity;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.db.AppNameHolderTable;
import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.net.version.VersionCheckRequest;
import com.yz.tv.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void theCheckKeepsOnlyAppsTheStoreHasNewer() throws Exception {
        StoreServer server = startServer();
        try {
            // The wait below expects exactly four cached apps, so apps from earlier runs must be
            // forgotten before these four are installed.
            forgetEarlierApps();
            installApp("com.example.chess", 2);    // the store has 3
            installApp("com.example.kart", 7);     // the store has 7
            installApp("com.example.blocks", 5);   // the store has 2
            installApp("com.example.unknown", 1);  // not in the store
            // init does not fill the cache at once, so waitFor polls until all four apps are in
            // it; otherwise getAppInfoWaitCheck below could list fewer.
            InstalledAppCache.getInstance().init();
            waitFor("the installed apps", () -> InstalledAppCache.getInstance().getAllApps().size() == 4);
            AppStoreActivity screen = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
            View badge = screen.findViewById(R.id.update_count_indicator);
            // The badge starts hidden, so its later visibility can only come from the check's
            // callback.
            assertEquals(View.INVISIBLE, badge.getVisibility());

            // what UpdateInfoManager's timer runs a minute after init (java.util.Timer, wall time)
            VersionCheckRequest check = new VersionCheckRequest();
            // The store's versionCheck returns an entry only when its version code is greater than
            // the one sent. Of chess 2<3, kart 7=7, blocks 5>2 and a package it does not know,
            // only chess comes back.
            check.setAppVerList(UpdateInfoManager.getAppInfoWaitCheck());
            RequestLoader.request(check, new UpdateCheckCallback(UpdateInfoManager.getInstance()), false);

            waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
            assertEquals(1, CouldUpdateTable.listWaitingUpdate().size());
            assertEquals("com.example.chess", CouldUpdateTable.listWaitingUpdate().get(0).getValue("packagename"));
            assertEquals("3", CouldUpdateTable.findByPackageName("com.example.chess").getValue("appVerCode"));
            assertEquals("true", AppNameHolderTable.findByPackageName("com.example.chess").getValue("isGame"));
            assertEquals(AppStatus.WAIT_UPDATE, AppStatusHandler.getStatus("com.example.chess"));

            // "99+" for more than 99 updates takes the small font, and a count after it the large one
            float[] textSize = new float[1];
            Canvas canvas = new Canvas() {
                @Override
                public void drawText(String text, float x, float y, Paint paint) {
                    textSize[0] = paint.getTextSize();
                }
            };
            badge.draw(canvas);
            // This first draw shows the count of 1 found by the check, which takes the large size.
            float large = textSize[0];
            // 150 is over 99, so the badge shows 99+ and must draw it in a smaller size.
            screen.onUpdateCount(150);
            badge.draw(canvas);
            assertTrue(textSize[0] < large);
            screen.onUpdateCount(1);
            badge.draw(canvas);
            // Going back to 1 must restore exactly the first size, with a delta of 0.
            assertEquals(large, textSize[0], 0f);
        } finally {
            server.stop();
        }
    }
}
