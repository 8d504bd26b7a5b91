/*
 * Sends page-view, control and open events to the tracking library. Each event is tagged with the
 * static source fields fromApp and fromPage, which are set from outside this class.
 */
package com.yz.tv.appstore.status2;

import android.app.Activity;

import com.taobao.statistic.ControlType;
import com.taobao.statistic.ControlTracker;
import com.taobao.statistic.PropertyTracker;
import com.taobao.statistic.ActionTracker;
import com.yz.tv.util.StringUtils;

import java.util.Properties;

public final class PageStatistics {
	public static String fromApp;
	public static String fromPage;
	public static String currentPage;
	public static String lastPage;

	/**
	 * Removes a trailing "activity" in any case. The 8 is that word's length, so ManageActivity
	 * becomes Manage. A class named just Activity gives an empty string.
	 */
	public static String getPageName(Activity activity) {
		String name = activity.getClass().getSimpleName();
		if (name.toLowerCase().endsWith("activity")) {
			name = name.substring(0, name.length() - 8);
		}
		return name;
	}

	/**
	 * Adds the source keys straight into the caller's Properties object, so that object is
	 * changed.
	 */
	public static void trackPageView(Activity activity, Properties properties) {
		if (!StringUtils.isEmpty(fromApp)) {
			properties.put("fromapp", fromApp);
		}
		if (!StringUtils.isEmpty(fromPage)) {
			properties.put("frompage", fromPage);
		}
		ActionTracker.trackEventProperties(getPageName(activity), properties);
	}

	/**
	 * Appends the source as comma-separated key=value pairs to the parameter string. Only fromPage
	 * is URL-encoded in UTF-8. For example, para "id=3" with fromApp "x" becomes "id=3,fromapp=x".
	 */
	public static void trackEventWithFrom(ControlType controlType, String controlName, String para) {
		String newParas = para;
		if (!StringUtils.isEmpty(fromApp)) {
			newParas = (new StringBuilder(String.valueOf(newParas))).append(",fromapp=")
					.append(fromApp).toString();
		}
		if (!StringUtils.isEmpty(fromPage)) {
			newParas = (new StringBuilder(String.valueOf(newParas))).append(",frompage=")
					.append(StringUtils.encode(fromPage, "UTF-8")).toString();
		}
		ControlTracker.trackControl(controlType, controlName, newParas);
	}

	/**
	 * Tags the event the same way as trackPageView, but logs it under the fixed name "open"
	 * instead of a page name.
	 */
	public static void trackOpenEvent(Properties properties) {
		if (!StringUtils.isEmpty(fromApp)) {
			properties.put("fromapp", fromApp);
		}
		if (!StringUtils.isEmpty(fromPage)) {
			properties.put("frompage", fromPage);
		}
		PropertyTracker.trackProperties("open", properties);
	}

}
