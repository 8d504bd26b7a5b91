/*
 * Attached to the buy-device button, but its onFocusChange body is empty, so focus changes trigger
 * nothing.
 */
package com.yz.tv.appstore.detail;

import android.view.View;

/**
 * 焦点状态改变监听器
 */
final class FocusChangeListener
implements View.OnFocusChangeListener
{
	/**
	 * 详情页
	 */
	final DetailDialog dialog;
	
	/**
	 * @param dialog 详情页
	 */
	FocusChangeListener(DetailDialog dialog)
	{
		this.dialog = dialog;
	}
	
	@Override
	public final void onFocusChange(View v, boolean hasFocus)
	{
	}
}
