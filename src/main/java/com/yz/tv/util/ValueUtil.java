/*
 * Parses obj.toString() as an int; null, "4.2" or other unparsable input yields 0.
 */
package com.yz.tv.util;

import android.util.Log;

public final class ValueUtil {
	/** 把Object转换成int, 转换失败返回0 */
	public static int toInt(Object obj) {
		try {
			return Integer.valueOf(obj.toString());
		} catch (Exception e) {
			Log.v(LogTags.valuePackage, "ValueUtil.convertToInt");
			return 0;
		}
	}

}
