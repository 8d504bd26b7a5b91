/*
 * Adds a focus state listener to PlayersRelativeLayout that repaints whenever the reported status
 * is 0. It also consumes arrow keys at fixed item positions. RIGHT is blocked at positions 4 and 8
 * and at rightmostIndex. DOWN is blocked at positions above 8, and LEFT at positions 1, 5 and 9.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class SecondPageFocusedRelativeLayout extends PlayersRelativeLayout {

	private int focusState = 0;
	/**
	 * Set by the caller; until then it is 0, so RIGHT is also blocked at position 0.
	 */
	public int rightmostIndex;
	
	public SecondPageFocusedRelativeLayout(Context context) {
		super(context);
		setupFocusListener();
	}

	public SecondPageFocusedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFocusListener();
	}

	public SecondPageFocusedRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setupFocusListener();
	}
	
	private void setupFocusListener() {
		setFocusStateListener(new FocusStateListener() {

			@Override
			public void reportFocusState(View v, int position, int status,
					View other) {
				if(status == 0) {
					postInvalidate();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			View v = getSelectedView();
			// Only a selected BaseFocusedFrameLayout is checked; any other view passes the key
			// through.
			if(v!= null && v instanceof BaseFocusedFrameLayout) {
				BaseFocusedFrameLayout focusedView = (BaseFocusedFrameLayout) v;
				int i = focusedView.viewPosition;
				if ((i == 4 || i == 8 || i == rightmostIndex) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
					return true;
				}else if(i > 8 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					return true;
				}else if((i == 1 || i == 5 || i == 9) && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					return true;
				}
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
}
