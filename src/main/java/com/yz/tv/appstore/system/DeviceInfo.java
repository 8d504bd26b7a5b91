/*
 * Collects device and app facts for the store. Static methods read build properties, storage state
 * and a cloud id. Each instance built from a Context captures screen size, density and the app's
 * own version once, in its constructor. Width is set to the shorter screen side and height to the
 * longer, so the resolution string is the same in either orientation.
 */
package com.yz.tv.appstore.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.yz.tv.network.NetworkType;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

public final class DeviceInfo {

	/** 同步锁 */
	private static Object LOCK = new Object(); 
	/** 上下文信息 */
	private Context context;
	/** 网络类型 */
	private NetworkType networkType;
	/** 屏幕方向 */
	private int orientation;
	/** 屏幕宽度 */
	private int screenWidth;
	/** 屏幕高度 */
	private int screenHeight;
	/** 屏幕分辨率 */
	private String resolution;
	private String macAddress;
	/** 密度(DPI) */
	private int densityDpi;
	/** 密度 */
	private float density;
	/** 版本号 */
	private String versionCode;
	/** 版本名称 */
	private String versionName;

	/**
	 * The id comes from getCloudUuid, so it is the fixed placeholder text whenever the reflective
	 * lookup fails.
	 */
	public static String getDeviceId() {
		return getCloudUuid();
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	/** The sales channel of the device: its brand. */
	public static String getChannel() {
		return Build.BRAND;
	}

	public static Locale getLocale() {
		return Locale.getDefault();
	}

	public static boolean isSdcardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Creates the YZ_APPSTORE folder under the external storage root if it is absent. The returned
	 * path ends in a separator so callers can append a file name directly.
	 */
	public static String getAppStoreDir() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "YZ_APPSTORE";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdir();
		}

		return path + File.separator;
	}

	public DeviceInfo(Context context) {

		this.networkType = NetworkType.none;
		this.orientation = -1;
		this.context = context;

		synchronized (LOCK) {
			DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
			this.screenWidth = dm.widthPixels;
			this.screenHeight = dm.heightPixels;
			// 宽取较小值，高取较大值
			if (this.screenWidth < this.screenHeight) {
				this.screenWidth = dm.widthPixels;
				this.screenHeight = dm.heightPixels;
			} else {
				this.screenWidth = dm.heightPixels;
				this.screenHeight = dm.widthPixels;
			}
			this.densityDpi = dm.densityDpi;
			this.density = dm.density;
			this.resolution = this.screenWidth + "*" + this.screenHeight;
			try {

				// If the package lookup throws NameNotFoundException, the empty catch leaves
				// versionCode and versionName null, and their getters return null.
				this.versionCode = String.valueOf(this.context
						.getPackageManager().getPackageInfo(
								this.context.getPackageName(), 0).versionCode);
				this.versionName = String.valueOf(this.context
						.getPackageManager().getPackageInfo(
								this.context.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
	}

	/**
	 * Looks up the class by name and invokes its static no-argument getCloudUUID method. Any
	 * exception, such as the class being absent on the device, leaves the placeholder text as the
	 * result.
	 */
	private static String getCloudUuid() {
		String imei = "unknow tv imei";
		try {
			Class<?> clz = Class
					.forName("com.yunos.baseservice.clouduuid.CloudUUID");
			Method getCloudUUID = clz.getMethod("getCloudUUID");
			imei = (String) getCloudUUID.invoke(null);
		} catch (Exception e) {
		}

		return imei;
	}

	public final String getVersionName() {
		return this.versionName;
	}

	/**
	 * Only wifi and ether get their own names; every other type, including the initial none,
	 * reports "unknow".
	 */
	public final String getNetworkName() {
		return this.networkType == NetworkType.wifi ? "wifi"
				: this.networkType == NetworkType.ether ? "ether"
						: "unknow";

	}

	public final String getVersionCode() {
		return this.versionCode;
	}

	public final String getResolution() {
		return this.resolution;
	}

	/**
	 * The returned path ends in a separator, as getAppStoreDir's does.
	 */
	public final String getFilesDirPath() {
		return this.context.getFilesDir().getAbsolutePath() + File.separator;
	}

	public final String getMacAddress() {
		return this.macAddress;
	}

	public final String getSerialNumber() {
		return Build.SERIAL;
	}

}
