/*
 * Each time a grid item becomes selected, compares its position with the last one, sets
 * scrollDirectionUp from the result and stores the new position.
 */
package com.yz.tv.appstore.activity;

import android.view.View;

import com.yz.tv.app.widget.FocusedBasePositionManager;

final class AppListFocusListener implements FocusedBasePositionManager.FocusItemSelectedListener {
    
    final AppListActivity activity;
    
    AppListFocusListener(AppListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(View oldView, int position, boolean isSelected, View newView) {
        if(isSelected) {
            // Deselections are ignored and equal positions leave the flag alone; moving from 8 to
            // 3 sets it false, and moving from 3 to 8 sets it true.
            if(activity.lastSelectedPosition > position) {
                activity.scrollDirectionUp = false;
            }else if(activity.lastSelectedPosition < position) {
                activity.scrollDirectionUp = true;
            }
            activity.lastSelectedPosition = position;
        }
    }
}
