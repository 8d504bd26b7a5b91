/*
 * Drives the store's browsing screens against the store server replacement, which is started fresh
 * for each test: the home tiles, the app and game pages, a category list, a subject, and the pages
 * another app can ask home to open. Activities are built by Robolectric, either through
 * StoreTestSupport.launch and openStarted or directly. Each test waits on the main looper for
 * server answers and checks the intents the app starts. Some tests stop the server part way to
 * reach the error views, and the server is started again when a later step needs it.
 */
package com.yz.tv.appstore.activity;

import static com.yz.tv.appstore.StoreTestSupport.idleFor;
import static com.yz.tv.appstore.StoreTestSupport.installApp;
import static com.yz.tv.appstore.StoreTestSupport.launch;
import static com.yz.tv.appstore.StoreTestSupport.nextStarted;
import static com.yz.tv.appstore.StoreTestSupport.openStarted;
import static com.yz.tv.appstore.StoreTestSupport.press;
import static com.yz.tv.appstore.StoreTestSupport.setNetwork;
import static com.yz.tv.appstore.StoreTestSupport.startServer;
import static com.yz.tv.appstore.StoreTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.yz.tv.app.widget.FocusedGridView;
import com.yz.tv.app.widget.FocusedRelativeLayout;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.db.CouldUpdateTable;
import com.yz.tv.appstore.detail.AppDetailActivity;
import com.yz.tv.appstore.manage.ManageActivity;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.widget.BaseFocusedFrameLayout;
import com.yz.tv.stubs.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BrowsingTest {
    /**
     * Reassigned when a test restarts the server, so tearDown always stops the one currently
     * running.
     */
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The viewPosition of the selected tile, which is what the assertions name as the tile's
     * place, not its child index.
     */
    private static int selected(Activity activity) {
        FocusedRelativeLayout tiles = activity.findViewById(R.id.content_view);
        return ((BaseFocusedFrameLayout) tiles.getSelectedView()).viewPosition;
    }

    /**
     * Finds a tile by viewPosition and fails the test when none has it.
     */
    private static View tile(Activity activity, int position) {
        FocusedRelativeLayout tiles = activity.findViewById(R.id.content_view);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (((BaseFocusedFrameLayout) tiles.getChildAt(i)).viewPosition == position) {
                return tiles.getChildAt(i);
            }
        }
        throw new AssertionError("no tile " + position);
    }

    private static boolean fromResource(Drawable drawable, int id) {
        // True while the drawable is still the one loaded from that resource, which is how a
        // placeholder left in place is detected.
        return shadowOf(drawable).getCreatedFromResId() == id;
    }

    @Test
    public void homeTilesMoveWithTheDpadAndOpenWhatTheyRouteTo() throws Exception {
        // An entry in the could-update table is what the visible update count indicator below is
        // checked against.
        CouldUpdateTable.addRecord("com.example.chess", "http://h/c.apk", null, "Chess Master", "3", "0.04M");
        launch();
        Activity home = openStarted();
        home.findViewById(R.id.content_view).requestFocus(); // as on a TV, see StoreRun
        assertEquals(View.VISIBLE, home.findViewById(R.id.update_count_indicator).getVisibility());
        ImageView background = home.findViewById(R.id.home_background);
        // The default background stays until the catalogue's image arrives from the server.
        waitFor("the catalogue's background", () -> !fromResource(background.getDrawable(), R.drawable.default_bg));

        assertEquals(1, selected(home));
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, selected(home));
        press(home, KeyEvent.KEYCODE_DPAD_RIGHT);
        // The second RIGHT leaves position 2 selected; DOWN from there reaches position 3.
        assertEquals(2, selected(home));
        press(home, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, selected(home));
        press(home, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent subject = nextStarted();
        assertEquals(SubjectActivity.class.getName(), subject.getComponent().getClassName());
        // The subject tile passes its code and name as the catCode and catName extras.
        assertEquals("s_new", subject.getStringExtra("catCode"));
        assertEquals("New This Week", subject.getStringExtra("catName"));

        tile(home, 1).performClick();
        assertEquals(AppStoreActivity.class.getName(), nextStarted().getComponent().getClassName());
        tile(home, 2).performClick();
        assertEquals(GameHallActivity.class.getName(), nextStarted().getComponent().getClassName());
        tile(home, 4).performClick();
        Intent detail = nextStarted();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("101", detail.getStringExtra("appId"));

        // With checking on, starting an activity that nothing resolves fails, so tile 6's link
        // takes the app's failure path to the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing handles market://
        tile(home, 6).performClick();
        // The toast is shown only after the looper runs.
        idleFor(100);
        assertEquals("链接失效", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondPageShowsTilesAndCategoriesAndReloadsWhenTheNetworkReturns() throws Exception {
        // Built directly, without home, as the second page.
        Activity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        View content = store.findViewById(R.id.content_view);
        waitFor("the app page", () -> content.getVisibility() == View.VISIBLE);
        assertEquals("应用商店", ((TextView) store.findViewById(R.id.title)).getText().toString());
        assertEquals("Movie Box", ((TextView) tile(store, 2).findViewById(R.id.text)).getText().toString());
        assertEquals(View.VISIBLE, tile(store, 14).getVisibility());

        ImageView icon = tile(store, 9).findViewById(R.id.cat_icon);
        waitFor("the category icons", () -> {
            // Each check gives the looper another 60 ms on top of waitFor's own 10 ms.
            idleFor(60);
            return icon.getDrawable() != null;
        });
        Object normal = icon.getDrawable();
        // Eight DOWN presses from the first selection end on position 9, as asserted next.
        for (int i = 0; i < 8; i++) {
            press(store, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertEquals(9, selected(store));
        idleFor(100);
        // Once the tile is selected and the looper has run, its category icon is a different
        // drawable.
        assertNotSame(normal, icon.getDrawable());
        press(store, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent list = nextStarted();
        assertEquals(AppListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("c_video", list.getStringExtra("catCode"));
        assertEquals("Video", list.getStringExtra("catName"));

        // With the server stopped, the game page's load fails and shows its error view.
        server.stop();
        Activity games = Robolectric.buildActivity(GameHallActivity.class).setup().get();
        View wrong = games.findViewById(R.id.wrong_view);
        waitFor("the error view", () -> wrong.getVisibility() == View.VISIBLE);
        // The new server may listen on another port; startServer has updated the url property
        // before the network comes back.
        server = startServer();
        setNetwork(false);
        // Switching off and then on sends two connectivity broadcasts, and the second one makes
        // the page load again.
        setNetwork(true);
        waitFor("the game page", () -> games.findViewById(R.id.content_view).getVisibility() == View.VISIBLE);
        assertEquals("Chess Master", ((TextView) tile(games, 1).findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, tile(games, 13).getVisibility());
    }

    @Test
    public void categoryListPagesToTheEndAndOpensAnApp() throws Exception {
        installApp("com.example.tool1", 1);
        // Loaded into the installed-app cache, so the first item of the list shows the installed
        // badge.
        InstalledAppCache.loadAppInfo("com.example.tool1");
        Intent intent = new Intent().putExtra("catCode", "c_tools").putExtra("catName", "Tools");
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, intent).setup().get();
        FocusedGridView grid = list.findViewById(R.id.app_grid);
        waitFor("the first page", () -> grid.getCount() == 100);
        idleFor(50);
        ImageView badge = grid.getChildAt(0).findViewById(R.id.tag_status);
        assertEquals("Tool 1", ((TextView) grid.getChildAt(0).findViewById(R.id.app_name)).getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertTrue(fromResource(badge.getDrawable(), R.drawable.item_satatus_installed));
        assertEquals(View.INVISIBLE, grid.getChildAt(1).findViewById(R.id.tag_status).getVisibility());
        grid.requestFocus();
        // Selecting item 90 of the first 100 makes the list fetch the next page, which brings the
        // count to 130.
        grid.setSelection(90);
        waitFor("the second page", () -> {
            idleFor(50);
            return grid.getCount() == 130;
        });
        grid.setSelection(129);
        idleFor(200);
        // Selecting the last item and idling does not add items, so 130 is the end of the
        // category.
        assertEquals(130, grid.getCount());

        press(list, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = nextStarted();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The selected item 129 opens with appId 1130, and the category's code and name go along
        // with it.
        assertEquals("1130", detail.getStringExtra("appId"));
        assertEquals("c_tools", detail.getStringExtra("catCode"));
        assertEquals("Tools", detail.getStringExtra("catName"));
    }

    @Test
    public void anEmptyCategoryOrAFailedLoadShowsItsImage() throws Exception {
        Intent empty = new Intent().putExtra("catCode", "c_empty").putExtra("catName", "Nothing Yet");
        AppListActivity list = Robolectric.buildActivity(AppListActivity.class, empty).setup().get();
        ImageView tips = list.findViewById(R.id.wrong_tips);
        waitFor("the empty view", () -> list.findViewById(R.id.wrong_view).getVisibility() == View.VISIBLE);
        // An empty answer shows the no-content image, while a failed load (below) shows the
        // load-error image with the same intent.
        assertEquals(R.drawable.list_no_content, shadowOf(tips.getDrawable()).getCreatedFromResId());

        server.stop();
        AppListActivity failed = Robolectric.buildActivity(AppListActivity.class, empty).setup().get();
        ImageView failedTips = failed.findViewById(R.id.wrong_tips);
        waitFor("the error view", () -> failed.findViewById(R.id.wrong_view).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.load_error, shadowOf(failedTips.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void subjectShowsItsAppsAndOpensOne() throws Exception {
        Intent intent = new Intent().putExtra("catCode", "s_new").putExtra("catName", "New This Week");
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
        View info = subject.findViewById(R.id.subject_selected_info);
        waitFor("the subject's apps", () -> info.getVisibility() == View.VISIBLE);
        idleFor(100);
        waitFor("the subject's background", () -> !fromResource(subject.findViewById(R.id.subject_layout).getBackground(),
                R.drawable.default_bg));
        TextView name = subject.findViewById(R.id.subject_info_app_name);
        assertEquals("Chess Master", name.getText().toString());
        assertEquals("52000人在用", ((TextView) subject.findViewById(R.id.subject_info_app_user_count)).getText().toString());
        Gallery gallery = subject.findViewById(R.id.subject_image_gallery);
        gallery.requestFocus();
        // Moving one place left of the first selected item, as the comment says, selects the app
        // shown as Weather Now.
        gallery.setSelection(gallery.getSelectedItemPosition() - 1); // the item left of the first
        idleFor(100);
        assertEquals("Weather Now", name.getText().toString());
        press(subject, KeyEvent.KEYCODE_DPAD_CENTER);
        Intent detail = nextStarted();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.example.weather", detail.getStringExtra("appId"));
    }

    @Test
    public void homeOpensThePageThatAnotherAppAsksFor() throws Exception {
        // Indexed by the extra "index": 0 is the game hall, 1 the app store, 2 search (with the
        // keyword), and 3 and 4 the manage screen.
        String[] expected = { GameHallActivity.class.getName(), AppStoreActivity.class.getName(),
                SearchActivity.class.getName(), ManageActivity.class.getName(), ManageActivity.class.getName() };
        for (int index = 0; index < 5; index++) {
            Intent intent = new Intent().putExtra("index", index).putExtra("keyWord", "chess");
            ActivityController<HomeActivity> home = launch(intent);
            // The requested page is started only after the looper clock has moved on, so 1300 ms
            // of it pass first.
            idleFor(1300);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(expected[index], started.getComponent().getClassName());
            if (index == 2) {
                assertEquals("chess", started.getStringExtra("keyWord"));
            }
            if (index == 3) { // back from the manage screen, home goes on to the store
                // Going through pause, stop, restart and resume stands for coming back from the
                // manage screen; only index 3 is checked for the follow-up start.
                home.pause().stop().restart().resume();
                assertEquals(RecommedActivity.class.getName(), nextStarted().getComponent().getClassName());
            }
        }
    }
}
