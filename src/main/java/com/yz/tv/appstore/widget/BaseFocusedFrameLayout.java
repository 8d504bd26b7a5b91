/*
 * FrameLayout base that carries only two public ints, viewType and viewPosition, which subclasses
 * fill from layout attributes; each constructor passes its arguments straight to FrameLayout.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BaseFocusedFrameLayout extends FrameLayout {
	public int viewType;//view类型
	public int viewPosition;//view的位置
	public BaseFocusedFrameLayout(Context context) {
		super(context);
	}

	public BaseFocusedFrameLayout(Context context,
                                  AttributeSet attrs) {
		super(context, attrs);
	}
	public BaseFocusedFrameLayout(Context context,
                                  AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
