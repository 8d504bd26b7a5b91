/*
 * Every key press, focus change and layout pass ends in selectionChanged, which compares the
 * selected position and view with the remembered ones. On a change it shrinks the old item, grows
 * the new one, tells the listener and schedules a redraw, after which dispatchDraw paints the
 * frame over the children. createPositionManager must be called before any scaling or frame
 * appears.
 */
package com.yz.tv.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.yz.tv.app.widget.FocusedBasePositionManager.FocusItemSelectedListener;
import com.yz.tv.app.widget.FocusedBasePositionManager.FocusParams;

/**
 * A grid that draws the focus frame of its FocusParams around the selected item, grows it, and
 * tells a FocusItemSelectedListener of each move. With auto change line a move past the end of a
 * row goes on to the next row.
 */
public class FocusedGridView extends GridView {
	/**
	 * Last position seen by selectionChanged; INVALID_POSITION before any selection.
	 */
	protected int mCurrentPosition = INVALID_POSITION;

	private FocusedBasePositionManager manager = null;
	private FocusItemSelectedListener itemSelectedListener = null;
	private boolean autoChangeLine = false;
	/**
	 * The view that carries the frame and the growth; null while the grid lacks focus.
	 */
	private View selectedItem = null;

	public FocusedGridView(Context context) {
		super(context);
		init();
	}

	public FocusedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// the focus frame stands for the selection
		setSelector(new ColorDrawable(0));
	}

	public void createPositionManager(FocusParams params) {
		manager = new FocusedBasePositionManager(params);
	}

	public void setAutoChangeLine(boolean auto) {
		autoChangeLine = auto;
	}

	public void setOnItemSelectedListener(FocusItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int position = getSelectedItemPosition();
		int columns = getNumColumns();
		boolean handled;
		// With auto change line, right on the last column jumps to the next row's first item: with
		// 4 columns, position 3 goes to 4; on the very last item the grid handles the key.
		if (autoChangeLine && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position != INVALID_POSITION
				&& position % columns == columns - 1 && position + 1 < getCount()) {
			setSelection(position + 1);
			handled = true;
		} else if (autoChangeLine && keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position > 0
				&& position % columns == 0) {
			// Left on a first column goes to the previous row's last item: position 4 goes to 3;
			// position 0 falls through to the grid.
			setSelection(position - 1);
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		// Runs after every key, handled or not, so moves made by the grid itself are picked up
		// too.
		selectionChanged();
		return handled;
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		selectionChanged();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// Layout can rebind or recycle views, so the selected view object is checked again.
		selectionChanged();
	}

	/** Tells the listener and the items of a new selection; nothing when it stayed. */
	private void selectionChanged() {
		int position = getSelectedItemPosition();
		// Without focus no view counts as selected, so losing focus shrinks the item and hides the
		// frame while the position is kept.
		View selected = hasFocus() ? getSelectedView() : null;
		// Both must match to skip: the same position with a new view object still rescales.
		if (position == mCurrentPosition && selected == selectedItem) {
			return;
		}
		View old = selectedItem;
		int oldPosition = mCurrentPosition;
		mCurrentPosition = position;
		selectedItem = selected;
		if (old != null && manager != null) {
			manager.scale(old, false);
		}
		if (selected != null && manager != null) {
			manager.scale(selected, true);
		}
		// The listener is told only when the position moves, not when only focus or the view
		// changes; the left item is reported first, and each call names the other view.
		if (itemSelectedListener != null && oldPosition != position) {
			if (oldPosition != INVALID_POSITION) {
				itemSelectedListener.onItemSelected(old, oldPosition, false, selected);
			}
			if (position != INVALID_POSITION) {
				itemSelectedListener.onItemSelected(selected, position, true, old);
			}
		}
		// Redraw so dispatchDraw places the frame on the new item.
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children, so the frame lies over the items.
		if (selectedItem != null && manager != null) {
			manager.drawFocus(canvas, selectedItem);
		}
	}
}
