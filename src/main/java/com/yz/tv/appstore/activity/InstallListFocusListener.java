/*
 * Each time a grid item becomes selected, compares its position with the last one, sets
 * topMaskShown from the result and stores the new position.
 */
package com.yz.tv.appstore.activity;

import android.view.View;

import com.yz.tv.app.widget.FocusedBasePositionManager;

final class InstallListFocusListener implements FocusedBasePositionManager.FocusItemSelectedListener {
    
    final InstallListActivity activity;
    
    InstallListFocusListener(InstallListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(View oldView, int position, boolean isSelected, View newView) {
        if(isSelected) {
            // Deselections are ignored and equal positions leave the flag alone; moving from 5 to
            // 2 sets it false, and moving from 2 to 5 sets it true.
            if(activity.lastSelectedPosition > position) {
                activity.topMaskShown = false;
            }else if(activity.lastSelectedPosition < position) {
                activity.topMaskShown = true;
            }
            activity.lastSelectedPosition = position;
        }
    }
}
