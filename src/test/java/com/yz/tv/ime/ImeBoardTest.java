/*
 * Checks that ImeBoard passes each key's action to its ImeListener in the order pressed. A letter
 * and a digit arrive through onInput with their text, and the delete and clear keys, found by
 * their string resources, call onDelete and onClear.
 */
package com.yz.tv.ime;

import static com.yz.tv.appstore.StoreTestSupport.press;
import static com.yz.tv.appstore.StoreTestSupport.withText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImeBoardTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * A key is chosen by focusing it and pressing the centre D-pad key, as the OK button of a
     * remote does.
     */
    private void ok(View key) {
        key.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    @Test
    public void keysReachTheListener() {
        ImeBoard board = new ImeBoard(activity, null);
        activity.setContentView(board);
        // Runs the main looper's pending tasks so that the board is ready before its keys are
        // looked up.
        ShadowLooper.idleMainLooper();
        List<String> calls = new ArrayList<String>();
        // Each callback appends to calls, so that the order of all four can be checked as one
        // string.
        board.setImeListener(new ImeListener() {
            @Override
            public void onInput(String text) {
                calls.add(text);
            }

            @Override
            public void onDelete() {
                calls.add("delete");
            }

            @Override
            public void onClear() {
                calls.add("clear");
            }
        });

        ok(withText(board, "C"));
        ok(withText(board, "7"));
        ok(withText(board, activity.getString(com.yz.tv.appstore.R.string.ime_delete)));
        ok(withText(board, activity.getString(com.yz.tv.appstore.R.string.ime_clear)));
        assertEquals("[C, 7, delete, clear]", calls.toString());
    }
}
