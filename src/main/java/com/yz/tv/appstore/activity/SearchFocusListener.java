/*
 * Records which way focus moves in the search grid. On each selection the new position is compared
 * with the activity's last one to set scrollDown. The new position is then stored. Equal positions
 * leave scrollDown unchanged.
 */
package com.yz.tv.appstore.activity;

import android.view.View;

import com.yz.tv.app.widget.FocusedBasePositionManager;

final class SearchFocusListener implements FocusedBasePositionManager.FocusItemSelectedListener{
    final SearchActivity activity;

    SearchFocusListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(View view, final int position, boolean isSelected, View newView) {
        if (isSelected) {
            // Remember the direction in which the focus moved
            if (activity.lastSelectedPosition > position) {
                activity.scrollDown = false;
            } else if (activity.lastSelectedPosition < position) {
                activity.scrollDown = true;
            }
            activity.lastSelectedPosition = position;
        }

    }

}
