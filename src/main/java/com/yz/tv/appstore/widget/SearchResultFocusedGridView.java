/*
 * Stops the grid from handling LEFT when the current item is at the start of any row except the
 * first; every other key goes to FocusedGridView.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.yz.tv.app.widget.FocusedGridView;

public class SearchResultFocusedGridView extends FocusedGridView {

	public SearchResultFocusedGridView(Context context) {
		super(context);
	}

	public SearchResultFocusedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchResultFocusedGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With 4 columns, position 8 gives 8 % 4 == 0, so false is returned. Position 0 is
		// excluded and falls through to the superclass.
		if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT && mCurrentPosition != 0 && (mCurrentPosition % getNumColumns() == 0) ) {
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
