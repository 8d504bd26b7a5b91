/*
 * Keeps the focus on the layout itself and tracks one selected child by index, so D-pad keys reach
 * onKeyDown, which asks findNearest for the next child and hands it to select. select unmarks the
 * old child, marks the new one through the manager made by createPositionManager, and notifies the
 * listeners. onFocusChanged picks a child when focus arrives and unmarks it when focus leaves,
 * keeping the index. dispatchDraw paints the frame behind or over the children, then lets a
 * FocusDrawListener child draw on top.
 */
package com.yz.tv.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.yz.tv.app.widget.FocusedBasePositionManager.FocusItemSelectedListener;
import com.yz.tv.app.widget.FocusedBasePositionManager.FocusParams;

/**
 * A layout that keeps the focus itself and selects one of its children: the D-pad moves the
 * selection to the nearest child in that direction, OK clicks the selected child, and the focus
 * frame of its FocusParams is drawn around it.
 */
public class FocusedRelativeLayout extends RelativeLayout {

	/** Told where the focus stands; status 0 when a move has settled. */
	public interface FocusStateListener {
		/**
		 * In the calls made here, status is always 0 and other is the previously selected child,
		 * which is null on the first selection.
		 */
		void reportFocusState(View view, int position, int status, View other);
	}

	/** A child that draws over the focus frame while selected. */
	public interface FocusDrawListener {
		void leaveFocus();

		void postFocusDraw(Canvas canvas);
	}

	/**
	 * Null until createPositionManager runs; while it is null, a selection change neither scales a
	 * child nor draws a frame.
	 */
	private FocusedBasePositionManager manager = null;
	private FocusItemSelectedListener itemSelectedListener = null;
	private FocusStateListener focusStateListener = null;
	/**
	 * Index into the children, or -1 for none; it can point past the end after children are
	 * removed, which getSelectedView guards against.
	 */
	private int selectedIndex = -1;
	private boolean autoSearchFocus = true;

	public FocusedRelativeLayout(Context context) {
		super(context);
		init();
	}

	public FocusedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setFocusable(true);
		// Blocking descendants keeps the focus on this layout, so arrow and OK keys come to
		// onKeyDown instead of moving into the children.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setWillNotDraw(false);
	}

	public void createPositionManager(FocusParams params) {
		manager = new FocusedBasePositionManager(params);
	}

	/** The layout doesn't scroll, so every mode moves between the children as they stand. */
	public void setHorizontalMode(int mode) {
	}

	/** True: gaining the focus selects the child nearest to where it came from. */
	public void setAutoSearchFocus(boolean auto) {
		autoSearchFocus = auto;
	}

	/** The layout doesn't scroll, so there is no margin to keep at its left edge. */
	public void setViewLeft(int left) {
	}

	/** The layout doesn't scroll, so there is no margin to keep at its right edge. */
	public void setViewRight(int right) {
	}

	public void setOnItemSelectedListener(FocusItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	public void setFocusStateListener(FocusStateListener listener) {
		focusStateListener = listener;
	}

	public View getSelectedView() {
		return selectedIndex >= 0 && selectedIndex < getChildCount() ? getChildAt(selectedIndex) : null;
	}

	/** Shows a child as selected (grown, its selected state set) or not. */
	private void mark(View child, boolean selected) {
		child.setSelected(selected);
		if (manager != null) {
			manager.scale(child, selected);
		}
	}

	/** Moves the selection to the child at index, telling the listeners of the old and the new one. */
	private void select(int index) {
		View old = getSelectedView();
		View selected = getChildAt(index);
		int oldIndex = selectedIndex;
		// The index is updated before any callback, so a listener that calls getSelectedView
		// already gets the new child.
		selectedIndex = index;
		if (old != null) {
			mark(old, false);
			if (old instanceof FocusDrawListener) {
				((FocusDrawListener) old).leaveFocus();
			}
			if (itemSelectedListener != null) {
				itemSelectedListener.onItemSelected(old, oldIndex, false, selected);
			}
		}
		mark(selected, true);
		if (itemSelectedListener != null) {
			itemSelectedListener.onItemSelected(selected, index, true, old);
		}
		if (focusStateListener != null) {
			focusStateListener.reportFocusState(selected, index, 0, old);
		}
		invalidate();
	}

	/** The visible child nearest to the rect in the direction, or -1. */
	private int findNearest(Rect from, int direction) {
		int best = -1;
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i == selectedIndex || child.getVisibility() != VISIBLE) {
				continue;
			}
			int dx = (child.getLeft() + child.getRight()) / 2 - from.centerX();
			int dy = (child.getTop() + child.getBottom()) / 2 - from.centerY();
			// Direction 0, which onFocusChanged passes, matches no case, so every visible child
			// counts as ahead.
			boolean ahead = direction == FOCUS_LEFT ? child.getRight() <= from.left
					: direction == FOCUS_RIGHT ? child.getLeft() >= from.right
					: direction == FOCUS_UP ? child.getBottom() <= from.top
					: direction == FOCUS_DOWN ? child.getTop() >= from.bottom : true;
			// distance along the move counts once, across it twice, so a child in line wins
			boolean horizontal = direction == FOCUS_LEFT || direction == FOCUS_RIGHT;
			// For a right move, a child 100 px ahead in line scores 10000, and one 60 px ahead and
			// 50 px off the line scores 3600 + 4 × 2500 = 13600, so the first wins; the long math
			// keeps the squares from overflowing.
			long distance = horizontal ? (long) dx * dx + 4L * dy * dy : 4L * dx * dx + (long) dy * dy;
			if (ahead && distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}

	private static Rect bounds(View view) {
		return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int direction;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				direction = FOCUS_LEFT;
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				direction = FOCUS_RIGHT;
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				direction = FOCUS_UP;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				direction = FOCUS_DOWN;
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				View selected = getSelectedView();
				// OK clicks the selected child; with nothing selected, the key is reported
				// unhandled.
				return selected != null && selected.performClick();
			default:
				return super.onKeyDown(keyCode, event);
		}
		View selected = getSelectedView();
		if (selected == null) {
			return super.onKeyDown(keyCode, event);
		}
		int next = findNearest(bounds(selected), direction);
		// No child lies that way, so the key falls back to the inherited handling instead of being
		// consumed here.
		if (next < 0) {
			return super.onKeyDown(keyCode, event);
		}
		select(next);
		return true;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus && getChildCount() > 0) {
			int index = selectedIndex;
			// The child nearest the rect the focus came from replaces the saved index when
			// autoSearchFocus is on or nothing was selected; without a rect the saved index stays,
			// and -1 falls back to child 0.
			if (previouslyFocusedRect != null && (autoSearchFocus || index < 0)) {
				Rect from = new Rect(previouslyFocusedRect);
				index = findNearest(from, 0);
			}
			if (index < 0) {
				index = 0;
			}
			if (index != selectedIndex) {
				select(index);
			} else {
				// The same child as before only gets its look restored, without telling the
				// listeners again.
				mark(getChildAt(index), true);
			}
		} else if (!gainFocus && getSelectedView() != null) {
			// Losing focus unmarks the child but keeps selectedIndex, so the same child can be
			// restored when focus returns.
			mark(getSelectedView(), false);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		View selected = hasFocus() ? getSelectedView() : null;
		// When the manager reports isBackground, the frame is drawn before the children so they
		// paint over it; otherwise it is drawn after them.
		if (selected != null && manager != null && manager.isBackground()) {
			manager.drawFocus(canvas, selected);
		}
		super.dispatchDraw(canvas);
		if (selected != null && manager != null && !manager.isBackground()) {
			manager.drawFocus(canvas, selected);
		}
		if (selected instanceof FocusDrawListener) {
			canvas.save();
			// Translating to the child's corner lets postFocusDraw work in the child's own
			// coordinates; it runs last, so it sits above the frame.
			canvas.translate(selected.getLeft(), selected.getTop());
			((FocusDrawListener) selected).postFocusDraw(canvas);
			canvas.restore();
		}
	}
}
