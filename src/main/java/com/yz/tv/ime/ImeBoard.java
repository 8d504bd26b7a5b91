/*
 * Builds a D-pad keyboard in code. The constructor walks the KEYS string and starts a new
 * horizontal row every COLUMNS characters, then adds a last row with a delete key and a clear key.
 * Each key is a focusable TextView whose click handler calls the current ImeListener. Presses made
 * before setImeListener, or after it is given null, do nothing.
 */
package com.yz.tv.ime;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yz.tv.appstore.R;

/**
 * An on-screen keyboard for the D-pad: rows of letter and digit keys, then a delete and a clear
 * key. Each key is focusable; OK on it tells the ImeListener.
 */
public class ImeBoard extends LinearLayout {
	/**
	 * One key per character, in this order; 36 characters at 6 per row make six full rows.
	 */
	private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
	private static final int COLUMNS = 6;

	private ImeListener listener = null;

	public ImeBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LinearLayout row = null;
		for (int i = 0; i < KEYS.length(); i++) {
			// A new row starts at indexes 0, 6, 12 and so on, so row is never null when addKey
			// first uses it.
			if (i % COLUMNS == 0) {
				row = addRow();
			}
			// Captured as final so that each click handler sends its own character.
			final String text = KEYS.substring(i, i + 1);
			addKey(row, text, 1, new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onInput(text);
					}
				}
			});
		}
		row = addRow();
		// Delete and clear each have weight COLUMNS / 2 = 3, so together they span the same width
		// as a row of six keys.
		addKey(row, context.getString(R.string.ime_delete), COLUMNS / 2, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onDelete();
				}
			}
		});
		addKey(row, context.getString(R.string.ime_clear), COLUMNS / 2, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClear();
				}
			}
		});
	}

	private LinearLayout addRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private void addKey(LinearLayout row, String text, int weight, OnClickListener click) {
		TextView key = new TextView(getContext());
		key.setText(text);
		key.setGravity(Gravity.CENTER);
		key.setTextColor(0xffffffff);
		// With a single argument, setTextSize takes scaled pixels.
		key.setTextSize(22);
		key.setBackgroundResource(R.drawable.button_background);
		key.setFocusable(true);
		key.setClickable(true);
		key.setOnClickListener(click);
		// A width of zero plus a weight lets the row share out its width by weight, so keys of
		// equal weight come out equally wide.
		LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
		params.setMargins(2, 2, 2, 2);
		row.addView(key, params);
	}

	public void setImeListener(ImeListener listener) {
		this.listener = listener;
	}
}
