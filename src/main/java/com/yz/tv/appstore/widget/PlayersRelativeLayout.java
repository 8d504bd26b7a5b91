/*
 * A focused relative layout that drives item animations and tweaks focus behaviour. When an
 * AnimationFrameLayout is selected it starts its left animation, and when deselected its right
 * animation. The layout remembers whether the last deselected view was one of these. A focus state
 * listener repaints when that flag is set and the previous reported status was 0. Without focus,
 * getFocusedRect reports the drawing rect trimmed vertically. Focus arriving from up or down turns
 * auto focus search off, and any other direction turns it on.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.yz.tv.app.widget.FocusedBasePositionManager;
import com.yz.tv.app.widget.FocusedRelativeLayout;

public class PlayersRelativeLayout extends FocusedRelativeLayout {

	/**
	 * 上一个view是否做动画
	 */
	protected boolean lastItemAnimating = false;
	int lastFocusState = 0;

	public PlayersRelativeLayout(Context context) {
		super(context);
		setupItemSelectedListener();
		setupFocusListener();
	}

	public PlayersRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		setupItemSelectedListener();
		setupFocusListener();
	}

	public PlayersRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		setupItemSelectedListener();
		setupFocusListener();
	}

	private void setupFocusListener() {
		setFocusStateListener(new FocusStateListener() {

			@Override
			public void reportFocusState(View v, int position, int status,
					View other) {
				// Compares against the status from the previous report before storing the new one.
				if (lastFocusState == 0
						&& lastItemAnimating) {
					postInvalidate();
				}
				lastFocusState = status;
			}
		});
	}

	private void setupItemSelectedListener() {
		setOnItemSelectedListener(new FocusedBasePositionManager.FocusItemSelectedListener() {

			@Override
			public void onItemSelected(View v, int position,
					boolean selected, View other) {
				boolean isAnimationFrameLayout = v instanceof AnimationFrameLayout;
				if (isAnimationFrameLayout) {
					AnimationFrameLayout layout = (AnimationFrameLayout) v;
					if (selected) {
						layout.startLeftAnimation();
					} else {
						layout.startRightAnimation();
					}
				}
				// Updated only on deselection, to record whether the view that lost selection was
				// animating back.
				if (!selected) {
					lastItemAnimating = isAnimationFrameLayout;
				}
			}
		});
	}

	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
	}

	public void getFocusedRect(Rect r) {
		if(hasFocus()) {
			super.getFocusedRect(r);
		}else {
			getDrawingRect(r);
			// Fixed 124 px margins, not scaled by density. For example, a drawing rect 600 px tall
			// is reported as 352 px.
			r.top += 124;
			r.bottom -=124;
		}
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// The setting is changed before super.onFocusChanged runs, so it applies to this focus
		// change.
		if(direction == View.FOCUS_DOWN || direction == View.FOCUS_UP) {
			setAutoSearchFocus(false);
		}else {
			setAutoSearchFocus(true);
		}
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

}
