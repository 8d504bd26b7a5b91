/*
 * Creates an instance through Class.newInstance, returning null after logging when construction
 * throws.
 */
package com.yz.tv.util;

import android.util.Log;

public final class ObjectUtil {
	/** 生成指定类的实例 */
	public static Object createInstance(Class<?> c) {
		Object obj = null;
		try {
			// Needs an accessible no-argument constructor.
			obj = c.newInstance();
		} catch (Exception e) {
			Log.v(LogTags.objectPackage, "ObjectUtil.newInstance");
			DatabaseErrorException.logError(LogTags.objectPackage+c.getSimpleName(), e);
		}
		return obj;
	}

}
