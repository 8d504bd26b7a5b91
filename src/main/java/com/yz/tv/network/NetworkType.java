/*
 * The three kinds that readNetwork reports; ether stands for any connected network that is not
 * wifi.
 */
package com.yz.tv.network;

/**
 * The kind of network the device is on.
 */
public enum NetworkType {
	none, wifi, ether
}
