/*
 * Robolectric tests of the launch path: launch() starts the store and openStarted() builds the
 * activity it started. tileNames reads the labels off the home layout, so the order of all seven
 * tiles can be checked as one string. The first test runs against the stub server. The second
 * starts no server and clears DataMemoryCache so data preloaded by an earlier test cannot hide the
 * failure, then dismisses the error dialog and checks that the home page still opens.
 */
package com.yz.tv.appstore.activity;

import static com.yz.tv.appstore.StoreTestSupport.launch;
import static com.yz.tv.appstore.StoreTestSupport.openStarted;
import static com.yz.tv.appstore.StoreTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.StoreTestSupport;
import com.yz.tv.appstore.data.DataMemoryCache;
import com.yz.tv.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** The names on the home tiles, in layout order. */
    static List<String> tileNames(Activity home) {
        // Reads the TextView with id text inside each child of content_view, in child order, so
        // the list follows the layout and not the data order.
        ViewGroup tiles = home.findViewById(R.id.content_view);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < tiles.getChildCount(); i++) {
            names.add(((TextView) tiles.getChildAt(i).findViewById(R.id.text)).getText().toString());
        }
        return names;
    }

    @Test
    public void launcherPreloadsTheHomePageAndOpensIt() throws Exception {
        StoreServer server = startServer();
        try {
            launch();
            Activity home = openStarted();
            assertTrue(home instanceof RecommedActivity);
            // This is List.toString of the labels, so an extra, missing or reordered tile fails
            // the comparison.
            assertEquals("[App Store, Game Hall, New This Week, Chess Master, Weather Now, Elsewhere, Coming Soon]",
                    tileNames(home).toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aFailedLoadShowsTheErrorAndStillOpensHome() throws Exception {
        DataMemoryCache.clearAll(); // a new process: nothing preloaded yet
        // No server is started in this test, so the load that launch() begins has nothing to
        // reach.
        launch();
        // Polls because the dialog shows only once the load has failed.
        StoreTestSupport.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        // The dialog's button is clicked before the started home activity is looked for.
        error.findViewById(R.id.button).performClick();
        Activity home = openStarted();
        assertTrue(home instanceof RecommedActivity);
        // wrong_view being VISIBLE shows that home opened in its error state rather than with
        // tiles.
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.wrong_view).getVisibility());
    }
}
