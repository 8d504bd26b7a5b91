package com.yz.tv.ime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    private static TextView key(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup && key((ViewGroup) child, text) != null) {
                return key((ViewGroup) child, text);
            }
        }
        return null;
    }

    private void ok(TextView key) {
        key.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void keysReachTheListener() {
        ImeBoard board = new ImeBoard(activity, null);
        activity.setContentView(board);
        ShadowLooper.idleMainLooper();
        List<String> calls = new ArrayList<String>();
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

        ok(key(board, "C"));
        ok(key(board, "7"));
        ok(key(board, activity.getString(com.yz.tv.appstore.R.string.ime_delete)));
        ok(key(board, activity.getString(com.yz.tv.appstore.R.string.ime_clear)));
        assertEquals("[C, 7, delete, clear]", calls.toString());
    }
}
