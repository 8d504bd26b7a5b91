/*
 * Tests SearchActivity against the stub server. type() presses keys of the on-screen keyboard with
 * DPAD_CENTER, and each change of the keyword sends a search. shownNames waits for the answer to
 * the current keyword before reading the result grid. setUp starts the server and leaves touch
 * mode before every test, so focus and key presses behave as with a remote. The tests cover typing
 * and deleting, a keyword passed in by a view intent, the no-result and error images, and ignoring
 * an answer for an older keyword.
 */
package com.yz.tv.appstore.activity;

import static com.yz.tv.appstore.StoreTestSupport.idleFor;
import static com.yz.tv.appstore.StoreTestSupport.installApp;
import static com.yz.tv.appstore.StoreTestSupport.leaveTouchMode;
import static com.yz.tv.appstore.StoreTestSupport.press;
import static com.yz.tv.appstore.StoreTestSupport.startServer;
import static com.yz.tv.appstore.StoreTestSupport.waitFor;
import static com.yz.tv.appstore.StoreTestSupport.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.statistic.TBSEngine;
import com.taobao.statistic.TrackersTest;
import com.yz.tv.app.widget.FocusedGridView;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.detail.AppDetailActivity;
import com.yz.tv.appstore.net.search.AppInfo;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.stubs.StoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private StoreServer server;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        leaveTouchMode();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Presses OK on each named key of the on-screen keyboard. */
    private static void type(SearchActivity search, String... keys) {
        // Keys are found by their label with withText, so each argument must match a key's text
        // exactly, including the delete and clear labels.
        ViewGroup board = search.findViewById(R.id.ime_board);
        for (String k : keys) {
            withText(board, k).requestFocus();
            press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }

    private static List<String> shownNames(SearchActivity search) throws InterruptedException {
        FocusedGridView grid = search.findViewById(R.id.result_grid);
        // the answer to the current keyword hides the loading view; older answers leave it
        waitFor("the results", () -> search.findViewById(R.id.search_loadding).getVisibility() != View.VISIBLE
                && grid.getVisibility() == View.VISIBLE && grid.getChildCount() == grid.getCount());
        // getChildCount equal to getCount in the wait means every result is laid out, so the names
        // read here are the whole list.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void typingSearchesAndOkOpensAResult() throws Exception {
        // Space Chess is installed and loaded into InstalledAppCache so that its result tile is
        // marked as installed; the tag_status check on child 1 relies on this.
        installApp("com.example.spacechess", 1);
        InstalledAppCache.loadAppInfo("com.example.spacechess");
        AppStoreActivity store = Robolectric.buildActivity(AppStoreActivity.class).setup().get();
        // The search button starts SearchActivity by intent, and the test builds the activity from
        // that same intent.
        store.findViewById(R.id.btn_search).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        TextView input = search.findViewById(R.id.search_input);

        // X is typed and then deleted to show that delete removes only the last letter, leaving
        // CHESS.
        type(search, "C", "H", "E", "S", "S", "X");
        type(search, search.getString(R.string.ime_delete));
        assertEquals("CHESS", input.getText().toString());
        // Both names contain CHESS; the second, Space Chess, is the installed one.
        assertEquals("[Chess Master, Space Chess]", shownNames(search).toString());
        FocusedGridView grid = search.findViewById(R.id.result_grid);
        assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.tag_status).getVisibility());

        // Focus goes to the grid first, so RIGHT moves from the first result to the second and OK
        // opens the detail page for the app with id 104.
        grid.requestFocus();
        idleFor(50);
        press(search, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(search, KeyEvent.KEYCODE_DPAD_CENTER);
        idleFor(100);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("104", detail.getStringExtra("appId"));

        // The tracking engine is waited for and uninitialised so that its records are written
        // before readPackets reads them; the search record carries the keyword CHESS.
        TrackersTest.waitForEngine();
        TBSEngine.uninit();
        assertTrue(TrackersTest.readPackets(search).contains("||app||1009||CHESS||"));

        // Clear empties the input, which hides the grid and brings back the search example.
        type(search, search.getString(R.string.ime_clear));
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_example).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
    }

    @Test
    public void aKeywordPassedInIsSearchedAndTheResultsTakeTheFocus() throws Exception {
        // The keyword comes from the keyWord query parameter of a view URI. It fills the input, is
        // searched, and the results take the focus.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("appstore://search?keyWord=kart"));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals("kart", ((TextView) search.findViewById(R.id.search_input)).getText().toString());
        assertEquals("[Racing Kart]", shownNames(search).toString());
        assertTrue(search.findViewById(R.id.result_grid).hasFocus());
    }

    @Test
    public void noMatchOrNoStoreShowsItsImage() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ImageView noContent = search.findViewById(R.id.no_content);
        // XQ matches nothing, so no_content shows search_no_result.
        type(search, "X", "Q");
        waitFor("no results", () -> noContent.getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.search_no_result, shadowOf(noContent.getDrawable()).getCreatedFromResId());

        server.stop();
        type(search, "Q");
        // The wait checks the drawable's resource and not visibility, because no_content is
        // already visible from the no-result case; the failed search must switch it to load_error.
        waitFor("the error", () -> shadowOf(noContent.getDrawable()).getCreatedFromResId() == R.drawable.load_error);
        assertEquals(View.VISIBLE, noContent.getVisibility());
    }

    @Test
    public void anAnswerForAnOlderKeywordIsIgnored() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        type(search, "K", "A", "R", "T");
        assertEquals("[Racing Kart]", shownNames(search).toString());
        String chessAnswer = "{\"id\":1,\"result\":{\"resultCode\":0,\"appList\":[{\"appId\":\"101\",\"name\":\"Chess Master\"}]}}";
        // This callback is built for CHESS while the input holds KART, so its answer belongs to an
        // older keyword than the one shown.
        new SearchCallback(search, "CHESS").onSuccess("key", chessAnswer);
        assertEquals("[Racing Kart]", shownNames(search).toString());
        // search.results still holds one entry, so the old answer changed neither the grid nor the
        // kept list.
        List<AppInfo> results = search.results;
        assertEquals(1, results.size());
    }
}
