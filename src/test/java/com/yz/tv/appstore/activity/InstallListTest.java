/*
 * Tests the installed-apps list. Packages are installed into the shadow package manager and
 * announced with ACTION_PACKAGE_ADDED, and the test then waits for each app's name and kind to
 * appear in AppNameHolderTable. InstallListActivity is opened with an appType extra (plus catCode
 * and catName for "other"), and the grid's names are compared as a sorted list. A list that is
 * already open must pick up a later install, and OK on the focused item must start an app.
 */
package com.yz.tv.appstore.activity;

import static com.yz.tv.appstore.StoreTestSupport.forgetEarlierApps;
import static com.yz.tv.appstore.StoreTestSupport.idleFor;
import static com.yz.tv.appstore.StoreTestSupport.installApp;
import static com.yz.tv.appstore.StoreTestSupport.leaveTouchMode;
import static com.yz.tv.appstore.StoreTestSupport.press;
import static com.yz.tv.appstore.StoreTestSupport.startServer;
import static com.yz.tv.appstore.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.yz.tv.app.widget.FocusedGridView;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.db.AppNameHolderTable;
import com.yz.tv.stubs.StoreServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Installs before broadcasting, so anything that handles the broadcast and queries the package
     * manager already finds the package.
     */
    private void systemAdds(String packageName, int versionCode) {
        installApp(packageName, versionCode);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    /**
     * Idles 100 ms so the grid can lay out, then reads app_name from each laid-out child. Sorting
     * makes the result independent of load order; items that are not laid out would not be
     * counted.
     */
    private static List<String> names(InstallListActivity list) throws InterruptedException {
        FocusedGridView grid = list.findViewById(R.id.app_grid);
        idleFor(100);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    private static InstallListActivity open(Intent intent) throws InterruptedException {
        InstallListActivity list = Robolectric.buildActivity(InstallListActivity.class, intent).setup().get();
        FocusedGridView grid = list.findViewById(R.id.app_grid);
        // Also stops waiting when the error view shows, so a failed list returns instead of
        // waiting only for items.
        waitFor("the list", () -> grid.getChildCount() > 0 || list.findViewById(R.id.wrong_view).getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void showsTheInstalledAppsOfAKindAndFollowsInstalls() throws Exception {
        StoreServer server = startServer();
        try {
            forgetEarlierApps();
            leaveTouchMode();
            systemAdds("com.example.chess", 3);
            systemAdds("com.example.weather", 12);
            systemAdds("com.example.kidsmath", 2);
            // The lists are built from AppNameHolderTable, so every package must have its row
            // before any list is opened.
            waitFor("the apps' names and kinds", () -> List.of("com.example.chess", "com.example.weather",
                    "com.example.kidsmath").stream().allMatch(p -> AppNameHolderTable.findByPackageName(p) != null));

            // Chess Master is the only game of the three, while Kids Math shows under both app and
            // education, so one package can match more than one appType.
            assertEquals("[Chess Master]", names(open(new Intent().putExtra("appType", "game"))).toString());
            assertEquals("[Kids Math, Weather Now]", names(open(new Intent().putExtra("appType", "app"))).toString());
            assertEquals("[Kids Math]", names(open(new Intent().putExtra("appType", "education"))).toString());
            InstallListActivity other = open(new Intent().putExtra("appType", "other")
                    .putExtra("catCode", "c_news").putExtra("catName", "News"));
            assertEquals("[Weather Now]", names(other).toString());
            // The title is a fixed prefix followed by the catName extra.
            assertEquals("已安装的News", ((TextView) other.findViewById(R.id.title)).getText().toString());
            // the store's own icon, as a device draws launcher icons: a bitmap
            shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(),
                    new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
            // containsAll rather than equality, because the all list may also hold other packages,
            // such as the store's own.
            assertTrue(names(open(new Intent().putExtra("appType", "all"))).containsAll(
                    List.of("Chess Master", "Kids Math", "Weather Now")));

            InstallListActivity games = open(new Intent().putExtra("appType", "game"));
            // as the detail page saved it before the install
            AppNameHolderTable.saveAppName("com.example.kart", "Racing Kart", "true", "g_racing", "Racing", null, "1");
            // The row saved just above gives Racing Kart its name and its g_racing category, which
            // the already open games list must pick up from this broadcast.
            systemAdds("com.example.kart", 7);
            // names can throw InterruptedException, which the lambda cannot, so an interrupt is
            // treated as not yet.
            waitFor("the new game", () -> {
                try {
                    return names(games).size() == 2;
                } catch (InterruptedException e) {
                    return false;
                }
            });
            assertEquals("[Chess Master, Racing Kart]", names(games).toString());

            // The test left touch mode, so the grid holds a focused item and DPAD_CENTER launches
            // it. Only the package prefix is checked, because which game is focused is not fixed
            // here.
            press(games, KeyEvent.KEYCODE_DPAD_CENTER);
            Intent launched = shadowOf(app).getNextStartedActivity();
            assertTrue(launched.getComponent().getPackageName().startsWith("com.example."));
        } finally {
            server.stop();
        }
    }
}
