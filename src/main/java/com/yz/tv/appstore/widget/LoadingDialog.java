/*
 * Shows a bare waiting dialog: the constructor applies R.style.DialogLoading and onCreate sets
 * R.layout.global_loading_dialog as content, with no text or listeners to configure.
 */
package com.yz.tv.appstore.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.yz.tv.appstore.R;

/**  通用加载等待对话框 */
public final class LoadingDialog extends Dialog{
	public LoadingDialog(Context context) {
		super(context, R.style.DialogLoading);
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.global_loading_dialog);
	}
}
