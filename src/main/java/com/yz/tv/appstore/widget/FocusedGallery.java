/*
 * CoverFlow that paints the bg_focus drawable over its children after each draw, in a fixed 644 by
 * 420 pixel box placed 318 pixels right of the view's left edge.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.yz.tv.app.widget.CoverFlow;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;

public class FocusedGallery extends CoverFlow{

	public FocusedGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private Drawable focusDrawable = AppResources.getDrawable(R.drawable.bg_focus);
	public FocusedGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The box is computed on the first draw and reused, so later layout changes do not move
		// it.
		if(bounds == null){
			bounds = new Rect();
			bounds.left = getLeft()	+ 318;
			bounds.top = 0;
			bounds.right = bounds.left	+ 644;
			bounds.bottom = 	bounds.top +  420;
		}
		focusDrawable.setBounds(bounds);
		focusDrawable.draw(canvas);
	}

	Rect bounds;
	@Override
	public boolean scrollToChild(int child) {
		return super.scrollToChild(child);
	}
	
}
