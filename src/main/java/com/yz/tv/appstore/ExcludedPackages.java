/*
 * Lists package names the store keeps out of its own listings; names holds just excludedPackage.
 */
package com.yz.tv.appstore;

/**
 * Packages the store leaves out of its own lists: the store itself.
 */
public final class ExcludedPackages {
	public static final String excludedPackage = "com.yz.tv.appstore";

	public static final String[] names = { excludedPackage };
}
