/*
 * Focusable frame layout that reads its focus settings from layout attributes and reports its
 * geometry to the focus manager through ItemInterface. Scaled rects grow about the centre with
 * half-pixel rounding, the original rect is the full bounds, and the item height leaves out the
 * top padding. Each draw logs trackedHeight.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;

import com.yz.tv.app.widget.FocusedBasePositionManager.AccelerateFrameInterpolator;
import com.yz.tv.app.widget.FocusedBasePositionManager.FrameInterpolator;
import com.yz.tv.app.widget.FocusedBasePositionManager.ItemInterface;
import com.yz.tv.appstore.R;

public class ConstantFrameLayout extends BaseFocusedFrameLayout implements ItemInterface {
	private static boolean logEnabled = true;
	/**
	 * Read as each instance is created, as the default for focusFromLeft and focusFromRight, so
	 * changing it affects only layouts built afterwards.
	 */
	static int defaultFocusFrom = 0;
	
	private String logTag = "ConstantFrameLayout";
	public int index = 0;
	private boolean mirrored = false;
	private float scaleFactor = 0;
	private int trackedHeight = 0;
	private float offset = 0;
	private int step = 1;
	private int maxValue = 8;
	int focusFromLeft = defaultFocusFrom;
	int focusFromRight = defaultFocusFrom;
	Rect bounds = new Rect();
	
	public ConstantFrameLayout(Context context) {
		super(context);
	}

	public ConstantFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFocusStyle(context, attrs);
	}

	public ConstantFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initFocusStyle(context, attrs);
	}
	
	/**
	 * Entries 3 and 4 of AppStoreAttrs go to focusFromLeft and focusFromRight, entry 2 to viewType
	 * (1003 if absent) and entry 0 to viewPosition (-1 if absent). The one-argument constructor
	 * skips this, so viewType and viewPosition stay 0.
	 */
	private void initFocusStyle(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.AppStoreAttrs);
		focusFromLeft = array.getInt(3, defaultFocusFrom);
		focusFromRight = array.getInt(4, defaultFocusFrom);
		viewType = array.getInt(2, 1003);
		viewPosition = array.getInt(0, -1);
		if(logEnabled){
			Log.d(logTag, "initFocusStyle: mFocusFromLeft = " + focusFromLeft + ", mFocusFromRight = " + focusFromRight 
				+ " , viewType = " + viewType + " , viewPosition = " + viewPosition);
		}
		array.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Log.d(logTag, "hight= "+trackedHeight);
	}
	
	@Override
	public Rect getFocusPadding(Rect paddings, Rect originPaddings, int frameDuration,
                                int frame) {
		return null;
	}

	@Override
	public boolean getIfScale() {
		return true;
	}

	@Override
	public Rect getItemScaledRect(float scaleX, float scaleY) {
		Rect ret = new Rect();
		int width = getWidth();
		int height = getHeight();
		// Left and top add 0.5 and right and bottom subtract it. Example: top 0, height 200,
		// scaleY 1.1: 0 - 10 + 0.5 = -9.5 truncates toward zero to -9, and the bottom is -9 + 220
		// - 0.5 = 210.5, giving 210.
		ret.left = (int) (getLeft() - (scaleX - 1) * width / 2 + 0.5f);
		ret.right = (int) (ret.left + width * scaleX - 0.5f);
		ret.top = (int) (getTop() - (scaleY - 1) * height / 2 + 0.5f);
		ret.bottom = (int) (ret.top + height * scaleY - 0.5f);
		return ret;
	}

	@Override
	public FrameInterpolator getFrameFocusInterpolator() {
		return new AccelerateFrameInterpolator(0.5f);
	}

	@Override
	public FrameInterpolator getFrameScaleInterpolator() {
		return new AccelerateFrameInterpolator();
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
	public int getItemWidth() {
		return getWidth();
	}

	@Override
	public int getItemHeight() {
		return getHeight() - getPaddingTop();
	}

}
