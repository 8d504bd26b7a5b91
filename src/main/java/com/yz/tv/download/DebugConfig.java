package com.yz.tv.download;

/**
 * Switches of the download library.
 */
public final class DebugConfig {
	/** Logs each step of a download when true. */
	public static boolean enabled = false;
	/** Bytes read from the network at a time. */
	public static int bufferSize = 8192;
}
