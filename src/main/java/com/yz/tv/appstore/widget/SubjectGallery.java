/*
 * A Gallery that paints a nine-patch focus frame over the selected item after drawing its
 * children. The frame is the item's bounds, grown on each side by half the extra size from the
 * scale factor plus the focus padding. enlarge sets the factor to 1.25 and setFocusPadding sets
 * the padding. Both must be called before the first draw with a selected item, because the
 * rectangle is cached from then on.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

import com.yz.tv.appstore.R;

public class SubjectGallery extends Gallery {
	private NinePatchDrawable focusDrawable;
	private Rect focusRect;
	/**
	 * Stays 1 unless enlarge runs, which makes the offsets zero and the frame only the padding
	 * larger than the item.
	 */
	private float scaleFactor = 1f;
	private int focusPadding;
	
	public SubjectGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources res = context.getResources();
		focusDrawable = (NinePatchDrawable) res.getDrawable(R.drawable.bg_focus);
	}
	
	public final void enlarge() {
		scaleFactor = 1.25f;
	}
	
	public final void setFocusPadding(int padding) {
		focusPadding = padding;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Computed once, on the first draw with a selected item; the same rect is reused
		// afterwards. Until an item is selected no frame is drawn.
		if (focusRect == null) {
			View currentView = getSelectedView();
			if (currentView == null) {
				return;
			}
			focusRect = new Rect();
			// Half the extra width from scaling, for example (1.25 - 1) * 200 / 2 = 25. With
			// padding 10, the frame extends 35 px beyond each side.
			int offsetX = (int) ((scaleFactor - 1f) * currentView.getWidth() / 2f);
			int offsetY = (int) ((scaleFactor - 1f) * currentView.getHeight() / 2f);
			focusRect.left = currentView.getLeft() - offsetX - focusPadding;
			focusRect.top = currentView.getTop() - offsetY - focusPadding;
			focusRect.right = currentView.getRight() + offsetX + focusPadding;
			focusRect.bottom = currentView.getBottom() + offsetY + focusPadding;
		}
		focusDrawable.setBounds(focusRect);
		focusDrawable.draw(canvas);
	}
}
