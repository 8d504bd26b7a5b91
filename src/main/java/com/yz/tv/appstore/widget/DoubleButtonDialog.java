/*
 * Builds a two-button dialog styled by R.style.DialogDoubleButton. The constructor only stores the
 * message, the two button labels and their click listeners. onCreate inflates
 * R.layout.dialog_double_button and copies those values into the message view, the two button
 * views and their label views, giving both labels AppResources.fontTypeface.
 */
package com.yz.tv.appstore.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;

/** 双按钮对话框 */
public final class DoubleButtonDialog extends Dialog{
	
	/** 提示信息 */
	private String message           = "";
	
	/** 按钮文字 */
	private String button1Text;
	/**
	 * Label for the second button, paired with button2Listener.
	 */
	private String button2Text;
	
	/** 按钮监听 */
	private View.OnClickListener button1Listener;
	private View.OnClickListener button2Listener;
	
	/**
	 * These values come only from this constructor and are read in onCreate, when the dialog is
	 * first created.
	 */
	public DoubleButtonDialog(final Context context, final String message,
			                  final View.OnClickListener button1Listener, final String button1Text,
			                  final View.OnClickListener button2Listener, final String button2Text) {
		super(context, R.style.DialogDoubleButton);
		this.message         = message;
		this.button1Listener = button1Listener;
		this.button1Text     = button1Text;
		this.button2Listener = button2Listener;
		this.button2Text     = button2Text;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before the findViewById lookups, which would otherwise return
		// null.
		setContentView(R.layout.dialog_double_button);
		TextView  msg      = (TextView) findViewById(R.id.message);
		View      btn1     = findViewById(R.id.button1);
		TextView  btn1text = (TextView) findViewById(R.id.btn1_text);
		View      btn2     = findViewById(R.id.button2);
		TextView  btn2text = (TextView) findViewById(R.id.btn2_text);
		msg.setText(message);
		// Listeners go on the button containers rather than the label views, so the whole button
		// area takes the click.
		btn1.setOnClickListener(button1Listener);
		btn1text.setText(button1Text);
		btn1text.setTypeface(AppResources.fontTypeface);
		btn2.setOnClickListener(button2Listener);
		btn2text.setText(button2Text);
		btn2text.setTypeface(AppResources.fontTypeface);
	}
}
