/*
 * Adds no behaviour to ConstantFrameLayout: both constructors only pass their arguments to the
 * superclass constructor.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.util.AttributeSet;

public class GifFrameLayout extends ConstantFrameLayout {
	public GifFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GifFrameLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
