/*
 * Changes the drawing order so the selected child is drawn last and overlaps its neighbours.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ManagerAppListView extends ListView {

    public ManagerAppListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int selectedPosition = getSelectedItemPosition() - getFirstVisiblePosition();
        if (selectedPosition >= 0) {
            if (i >= selectedPosition) {
                if (i >= selectedPosition) {
                    // Children from the selection onward are drawn in reverse. With 5 children and
                    // the selection at index 2, the order is 0, 1, 4, 3, 2.
                    return childCount - 1 - i + selectedPosition;
                }
                return childCount - 1;

            } else {
                return i;
            }
        } else {
            return i;
        }
    }
}
