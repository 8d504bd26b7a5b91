/*
 * Checked exception carrying a message, plus a static helper that writes warnings under the
 * LogTags.sdkPackage tag.
 */
package com.yz.tv.util;

import android.util.Log;

public final class DatabaseErrorException extends Exception{
	private static final long serialVersionUID = 4918321648798599467L;

	public DatabaseErrorException(String message) {
		super(message);
	}

	/**
	 * Either argument may be null: an empty message is skipped, and the throwable's message and
	 * stack trace are written only when it is non-null.
	 */
	public static void logError(String message, Throwable e) {
		if(!StringUtils.isEmpty(message)){
    		Log.w(LogTags.sdkPackage, "DatabaseErrorException: " + message);
    	}
    	if(e != null){
    		Log.w(LogTags.sdkPackage, "DatabaseErrorException: " + e.getMessage());
    		e.printStackTrace();
    	}
	}
	
}
