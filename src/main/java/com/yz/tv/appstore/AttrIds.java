package com.yz.tv.appstore;

/**
 * Attribute sets read with obtainStyledAttributes.
 */
public final class AttrIds {
	/** NumberIndicator: index 0 is largeFont. */
	public static final int[] numberIndicator = { R.attr.largeFont };
}
