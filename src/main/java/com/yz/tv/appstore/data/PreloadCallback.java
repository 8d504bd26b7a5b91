/*
 * Receives PreloadManager's state change for the request key it registered under.
 */
package com.yz.tv.appstore.data;

public interface PreloadCallback {
	void onStateChanged(PreloadState state);
}
