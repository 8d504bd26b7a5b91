package com.yz.tv.network;

/**
 * The kind of network the device is on.
 */
public enum NetworkCallback {
	none, wifi, ether
}
