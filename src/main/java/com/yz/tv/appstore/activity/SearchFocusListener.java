package com.yz.tv.appstore.activity;

import android.view.View;

import com.yz.tv.app.widget.FocusedBasePositionManager;

/**
 * Records the last selected grid position and the direction in which focus last moved.
 */
final class SearchFocusListener implements FocusedBasePositionManager.FocusItemSelectedListener{
    final SearchActivity activity;

    SearchFocusListener(SearchActivity paramSearchActivity) {
        this.activity = paramSearchActivity;
    }

    @Override
    public final void onItemSelected(View view, final int position, boolean isSelected, View v1) {
        if (isSelected) {
            // Remember the direction in which the focus moved
            if (activity.pendingPosition > position) {
                activity.scrollDown = false;
            } else if (activity.pendingPosition < position) {
                activity.scrollDown = true;
            }
            activity.pendingPosition = position;
        }

    }

}
