/*
 * Holds one global, mutable app key string, empty by default.
 */
package com.ut.device;

public final class DeviceConfig {
	/** The app key of the tracker; the store uses none. */
	public static String appKey = "";
}
