/*
 * Builds a one-button dialog styled by R.style.DialogGlobal. The constructor stores the message,
 * the button label and the click listener. onCreate inflates R.layout.dialog_single_button and
 * copies them into the message view, the button and its label, using AppResources.fontTypeface for
 * the label.
 */
package com.yz.tv.appstore.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;

/** 单按钮对话框 */
public final class SingleButtonDialog extends Dialog{
	
	/** 提示信息 */
	private String message           = "";
	
	/** 按钮文字 */
	private String buttonText;
	
	/** 按钮监听 */
	private View.OnClickListener buttonListener;
	
	/**
	 * These values come only from this constructor and are read in onCreate, when the dialog is
	 * first created.
	 */
	public SingleButtonDialog(final Context context, final String message,
			                  final View.OnClickListener buttonListener, final String buttonText) {
		super(context, R.style.DialogGlobal);
		this.message         = message;
		this.buttonListener = buttonListener;
		this.buttonText     = buttonText;
	}
	
	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before the findViewById lookups below.
		setContentView(R.layout.dialog_single_button);
		final TextView  msg      = (TextView) findViewById(R.id.message);
		final View      btn      = findViewById(R.id.button);
		final TextView  btnText  = (TextView) findViewById(R.id.btn_text);
		msg.setText(message);
		btn.setOnClickListener(buttonListener);
		btnText.setText(buttonText);
		btnText.setTypeface(AppResources.fontTypeface);
	}
}
