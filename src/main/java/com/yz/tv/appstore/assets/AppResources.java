/*
 * Static helpers that fetch app resources through the application context: dimensions, drawables,
 * strings, a shadow colour and the icon bitmap of any installed package. The font and default icon
 * are loaded once, when the class is first touched, so ASApplication's context must already exist
 * by then.
 */
package com.yz.tv.appstore.assets;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;

public final class AppResources {
	public static Typeface fontTypeface = Typeface.createFromAsset(ASApplication.getContext()
			.getAssets(), "fonts/FZLTCHJ.TTF");
	public static Bitmap defaultIcon = BitmapFactory.decodeResource(getResources(),
			R.drawable.ic_default_cat);

	public static float getDimension(int resId) {
		return getResources().getDimension(resId);
	}

	public static Drawable getDrawable(int id) {
		return getResources().getDrawable(id);
	}

	/**
	 * Looks the package up with no flags. An unknown package is swallowed, so the result is null
	 * rather than an exception.
	 */
	public static Bitmap getApkIcon(String appPkgName) {
		PackageManager packageManager = ASApplication.getContext().getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = packageManager.getApplicationInfo(appPkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		Bitmap bigIconBitmap = null;
		if (null != appInfo) {
			Drawable d = packageManager.getApplicationIcon(appInfo);
			if (null != d) {
				bigIconBitmap = ((BitmapDrawable) d).getBitmap();
			}
		}
		return bigIconBitmap;
	}

	public static int getNameShadowColor() {
		return getResources().getColor(R.color.anima_name_text_shadow);
	}

	/**
	 * Every lookup goes through the application context, so each call returns the same app-wide
	 * Resources, not those of an activity.
	 */
	private static Resources getResources() {
		return ASApplication.getContext().getApplicationContext().getResources();
	}

	public static String getString(int id) {
		return getResources().getString(id);
	}

	private static final char[] HEX_DIGITS = new char[] {
		'0',
		'1',
		'2',
		'3',
		'4',
		'5',
		'6',
		'7',
		'8',
		'9',
		'a',
		'b',
		'c',
		'd',
		'e',
		'f'
	};

}
