/*
 * An immutable pair of device model and OS version strings fixed at construction; Monitor reads
 * both for the session data.
 */
package com.ut.device;

/**
 * The device's model and Android version, made by DeviceInfoFactory.
 */
public final class DeviceInfo {
	private final String model;
	private final String osVersion;

	public DeviceInfo(String model, String osVersion) {
		this.model = model;
		this.osVersion = osVersion;
	}

	public final String getModel() {
		return model;
	}

	public final String getOsVersion() {
		return osVersion;
	}
}
