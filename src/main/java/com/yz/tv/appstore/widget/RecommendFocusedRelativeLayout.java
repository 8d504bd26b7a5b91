/*
 * Adds key blocking to PlayersRelativeLayout, based on the viewPosition of the selected child.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class RecommendFocusedRelativeLayout extends PlayersRelativeLayout{

	public RecommendFocusedRelativeLayout(Context context) {
		super(context);
	}

	public RecommendFocusedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);		
	}

	public RecommendFocusedRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);		
	}
	
	/**
	 * Consumes presses that would leave the layout: RIGHT at item positions 2, 3 or 7, and DOWN at
	 * any position above 3.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			View v = getSelectedView();
			// Only a selected BaseFocusedFrameLayout is checked. Any other or missing selection
			// passes the key to the superclass.
			if(v!= null && v instanceof BaseFocusedFrameLayout) {
				BaseFocusedFrameLayout focusedView = (BaseFocusedFrameLayout) v;
				int i = focusedView.viewPosition;
				if ((i == 2 || i == 3 || i == 7) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return true;
				}else if(i > 3 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					return true;
				}
			}
		}
		
		// Keys that are not blocked, and key-up actions, go to the normal focus handling.
		return super.onKeyDown(keyCode, event);
	}

}
