/*
 * A Gallery that can move the selection to one of its currently shown children, by child index,
 * with animation.
 */
package com.yz.tv.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * A gallery that can bring one of its shown children to its centre.
 */
public class CoverFlow extends Gallery {

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Scrolls the child at this index of the shown ones to the centre; false when there is none. */
	public boolean scrollToChild(int child) {
		View view = getChildAt(child);
		if (view == null) {
			return false;
		}
		// Child indexes count from the first visible item, so the adapter position is shifted by
		// it: first visible 5 and child 2 select position 7.
		setSelection(getFirstVisiblePosition() + child, true);
		return true;
	}
}
