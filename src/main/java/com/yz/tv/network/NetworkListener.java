/*
 * connected is true whenever current is not NetworkType.none.
 */
package com.yz.tv.network;

/**
 * Told by NetworkManager of each change of the connection, on the main thread.
 */
public interface NetworkListener {
	void onNetworkChanged(boolean connected, NetworkType previous, NetworkType current);
}
