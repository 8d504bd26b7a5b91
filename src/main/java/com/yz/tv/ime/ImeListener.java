/*
 * Gets a single character from onInput, and onDelete or onClear from the two edit keys of an
 * ImeBoard.
 */
package com.yz.tv.ime;

/**
 * Told of each key pressed on an ImeBoard.
 */
public interface ImeListener {
	void onInput(String text);

	void onDelete();

	void onClear();
}
