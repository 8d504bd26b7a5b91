/*
 * The preload outcomes passed to PreloadCallback.onStateChanged.
 */
package com.yz.tv.appstore.data;

public enum PreloadState {
	LOADING, SUCCESS, FAIL;
}
