/*
 * Builds a row of BaseFocusedFrameLayout items inside a FocusedRelativeLayout, or its
 * RecommendFocusedRelativeLayout subclass, in a real activity. It then sends D-pad key pairs
 * through the activity, the way the system delivers them. The tests check three things together:
 * which child getSelectedView reports, the order of the selection callbacks, and the children's
 * own selected state. The tests also check that the centre key clicks the selected child and that
 * moves off the row's edge are refused.
 */
package com.yz.tv.app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.yz.tv.app.widget.FocusedBasePositionManager.FocusParams;
import com.yz.tv.appstore.widget.BaseFocusedFrameLayout;
import com.yz.tv.appstore.widget.RecommendFocusedRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FocusedRelativeLayoutTest {
    /**
     * A fresh activity for each test, since JUnit creates a new instance per test method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Selection callbacks, written as "position:selected", so a whole sequence can be compared as
     * one string.
     */
    private final List<String> events = new ArrayList<String>();
    private final List<View> clicked = new ArrayList<View>();

    /** Puts the items in one row, left to right, selects the first and listens. */
    private <L extends FocusedRelativeLayout> L showRow(L layout, int... positions) {
        for (int i = 0; i < positions.length; i++) {
            BaseFocusedFrameLayout item = new BaseFocusedFrameLayout(activity);
            // Ids start at 1 so that item i can be placed right of the item whose id is i;
            // RelativeLayout reads an anchor of 0 as no rule.
            item.setId(i + 1);
            // viewPosition is the value the layout reports back as the position in selection
            // callbacks, as the events strings show.
            item.viewPosition = positions[i];
            item.setOnClickListener(clicked::add);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            if (i > 0) {
                params.addRule(RelativeLayout.RIGHT_OF, i);
            }
            layout.addView(item, params);
        }
        FocusParams params = new FocusParams();
        params.setItemScaleValue(1.1f, 1.1f);
        // Must come after the children are added and before focus is requested; the scale given
        // here is the focused item's zoom.
        layout.createPositionManager(params);
        activity.setContentView(layout);
        // Runs the pending layout pass, so the items have sizes and places before the layout takes
        // focus.
        ShadowLooper.idleMainLooper();
        layout.requestFocus();
        // Attached after the first item is selected, so that initial selection never shows up in
        // events.
        layout.setOnItemSelectedListener((view, position, selected, other) -> events.add(position + ":" + selected));
        return layout;
    }

    /**
     * Returns whether the DOWN event was handled; the UP is still sent, so the layout never holds
     * a key left pressed.
     */
    private boolean press(int keyCode) {
        boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return handled;
    }

    @Test
    public void dpadMovesTheSelectionAndOkClicksIt() {
        FocusedRelativeLayout layout = showRow(new FocusedRelativeLayout(activity), 1, 2, 3);
        assertSame(layout.getChildAt(0), layout.getSelectedView());

        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertSame(layout.getChildAt(1), layout.getSelectedView());
        // A move reports the old item losing the selection before the new one gains it.
        assertEquals("[0:false, 1:true]", events.toString());
        assertTrue(layout.getChildAt(1).isSelected());
        assertFalse(layout.getChildAt(0).isSelected());

        press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, clicked.size());
        assertSame(layout.getChildAt(1), clicked.get(0));
    }

    @Test
    public void noMovePastTheLastItem() {
        FocusedRelativeLayout layout = showRow(new FocusedRelativeLayout(activity), 1, 2, 3);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // In a single row there is nothing above, so UP changes nothing; the third RIGHT at the
        // last item added no events either.
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertSame(layout.getChildAt(2), layout.getSelectedView());
        assertEquals("[0:false, 1:true, 1:false, 2:true]", events.toString());
    }

    @Test
    public void homeLayoutBlocksRightAtPositionTwo() {
        RecommendFocusedRelativeLayout layout = showRow(new RecommendFocusedRelativeLayout(activity), 1, 2, 3);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        // The layout still reports the key as handled, but the selection stays on the item at
        // viewPosition 2.
        assertTrue(press(KeyEvent.KEYCODE_DPAD_RIGHT));
        assertSame(layout.getChildAt(1), layout.getSelectedView());
    }
}
