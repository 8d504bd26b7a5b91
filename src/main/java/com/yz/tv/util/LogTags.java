/*
 * Holds Log tag strings, one per area; DatabaseErrorException, ObjectUtil and ValueUtil log under
 * sdkPackage, objectPackage and valuePackage.
 */
package com.yz.tv.util;

public final class LogTags {

	/**
	 * The fields are public and non-final, so a reassignment changes the tag for every later log
	 * call.
	 */
	public static String sdkPackage      = "com.yz.tv.sdk";
	public static String databasePackage = "com.yz.tv.database";
	public static String valuePackage    = "com.yz.tv.value";
	public static String objectPackage   = "com.yz.tv.object";
	public static String networkPackage  = "com.yz.tv.network";
	public static String downloadPackage = "com.yz.tv.download";
	public static String toolsPackage    = "com.yz.tv.tools";
	public static String resourcePackage = "com.yz.tv.resource";
	public static String listPackage     = "com.yz.tv.list";
	public static String httpPackage     = "com.yz.tv.http";
}
