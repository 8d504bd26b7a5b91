package com.yz.tv.appstore.status2;

import android.app.Activity;

import com.taobao.statistic.c_2;
import com.taobao.statistic.f;
import com.taobao.statistic.j;
import com.taobao.statistic.m;
import com.yz.tv.util.StringUtils;

import java.util.Properties;

public final class PageStatistics {
	public static String fromApp;
	public static String fromPage;

	/**
	 * Strips a trailing "activity" in any case; 8 is its length. For example, "ManageActivity"
	 * becomes "Manage".
	 */
	public static String getPageName(Activity activity) {
		String name = activity.getClass().getSimpleName();
		if (name.toLowerCase().endsWith("activity")) {
			name = name.substring(0, name.length() - 8);
		}
		return name;
	}

	/**
	 * Adds entries to the caller's Properties, so properties must not be null.
	 */
	public static void trackPageView(Activity activity, Properties properties) {
		if (!StringUtils.isEmpty(fromApp)) {
			properties.put("fromapp", fromApp);
		}
		if (!StringUtils.isEmpty(fromPage)) {
			properties.put("frompage", fromPage);
		}
		m.a(getPageName(activity), properties);
	}

	public static void trackEventWithFrom(c_2 controlType, String controlName, String para) {
		// A null para becomes "null". For example, para "id=3" with fromApp "home" gives
		// "id=3,fromapp=home".
		String newParas = para;
		if (!StringUtils.isEmpty(fromApp)) {
			newParas = (new StringBuilder(String.valueOf(newParas))).append(",fromapp=")
					.append(fromApp).toString();
		}
		if (!StringUtils.isEmpty(fromPage)) {
			// Only this event path URL-encodes fromPage; the Properties variants send it raw.
			newParas = (new StringBuilder(String.valueOf(newParas))).append(",frompage=")
					.append(StringUtils.encode(fromPage, "UTF-8")).toString();
		}
		f.a(controlType, controlName, newParas);
	}

	public static void trackOpenEvent(Properties properties) {
		if (!StringUtils.isEmpty(fromApp)) {
			properties.put("fromapp", fromApp);
		}
		if (!StringUtils.isEmpty(fromPage)) {
			properties.put("frompage", fromPage);
		}
		j.a("open", properties);
	}

}
