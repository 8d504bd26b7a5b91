/*
 * Plain FrameLayout that reports its geometry to the focus manager through ItemInterface: full
 * bounds with no padding taken out, a rect grown about its centre for scaling, no focus padding,
 * and scaling always on.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yz.tv.app.widget.FocusedBasePositionManager.AccelerateFrameInterpolator;
import com.yz.tv.app.widget.FocusedBasePositionManager.FrameInterpolator;
import com.yz.tv.app.widget.FocusedBasePositionManager.ItemInterface;

public class AppGridItemFrameLayout extends FrameLayout implements ItemInterface{

	public AppGridItemFrameLayout(Context context) {
		super(context);
	}

	public AppGridItemFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Rect getItemScaledRect(float scaleX, float scaleY) {
		Rect ret = new Rect();
		int width = getWidth();
		int height = getHeight();
		// Example: left 50, width 100, scaleX 1.2: left becomes 50 - 10 = 40 and right 40 + 120 -
		// 0.5 = 159.5, truncated to 159.
		ret.left = (int) (getLeft() - (scaleX - 1) * width / 2);
		ret.right = (int) (ret.left + width * scaleX - 0.5f);
		ret.top = (int) (getTop() - (scaleY - 1) * height / 2);
		ret.bottom = (int) (ret.top + height * scaleY);
		return ret;
	}

	@Override
	public Rect getOriginalRect() {
		Rect ret = new Rect();
		ret.left = getLeft();
		ret.right = getRight();
		ret.top = getTop();
		ret.bottom = getBottom();
		return ret;
	}

	@Override
	public int getItemHeight() {
		return getHeight();
	}

	@Override
	public int getItemWidth() {
		return getWidth();
	}

	@Override
	public Rect getFocusPadding(Rect paddings, Rect originPaddings, int frameDuration,
                                int frame) {
		// Null means no extra focus padding is supplied.
		return null;
	}

	@Override
	public boolean getIfScale() {
		return true;
	}

	@Override
	public FrameInterpolator getFrameFocusInterpolator() {
		// Focus movement uses an accelerating interpolator with factor 0.5; scaling uses the
		// default one.
		return new AccelerateFrameInterpolator(0.5f);
	}

	@Override
	public FrameInterpolator getFrameScaleInterpolator() {
		return new AccelerateFrameInterpolator();
	}

}
