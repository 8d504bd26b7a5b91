/*
 * Reads installed packages from the PackageManager into InstalledAppInfo objects, replacing each
 * label with a name stored in AppNameHolderTable where one exists. getInstalledApps also fills a
 * static set of system package names, and isInstalled uses that set once it is non-empty. The
 * PackageManager is fetched when the class loads, so ASApplication must already have an instance
 * by then.
 */
package com.yz.tv.appstore.data;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.db.AppNameHolderTable;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.database.Record;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class InstalledAppList {
	// package names of the system apps seen by getInstalledApps
	static Set<String> systemPackageNames = new HashSet<String>();
	static PackageManager packageManager;

	static {
		InstalledAppList.packageManager = ASApplication.getInstance().getApplicationContext().getPackageManager();
	}

	/**
	 * Size is the byte length of the public source APK, which File.length reports as 0 if the file
	 * is missing. Install time is lastUpdateTime, so it changes after an update.
	 */
	private static InstalledAppInfo toAppInfo(final PackageInfo packageInfo) {
		String packageName = packageInfo.packageName;
		InstalledAppInfo appInfo = new InstalledAppInfo(packageName);

		String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
		// package info
		appInfo.setName(name);
		appInfo.setPkName(packageInfo.packageName);
		appInfo.setInstallTime(packageInfo.lastUpdateTime);
		appInfo.setVersionCode(packageInfo.versionCode);
		appInfo.setVersionName(packageInfo.versionName);

		File file = new File(packageInfo.applicationInfo.publicSourceDir);
		long size = file.length();

		appInfo.setSize(size);

		// judge if it be system app
		if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
			appInfo.setSystem(true);
		} else {
			appInfo.setSystem(false);
		}

		// set status
		appInfo.setStatus(AppStatus.INSTALLED);

		return appInfo;
	}

	/**
	 * Lists the installed apps from the PackageManager, using stored app names where present.
	 * @return the installed apps
	 */
	public static List<InstalledAppInfo> getInstalledApps() {
		long startTime = System.currentTimeMillis();
		Map<String, String> nameMap = new HashMap<String, String>();
		List<Record> records = AppNameHolderTable.listAll();
		// Builds a package-to-name map; if two records share a package name, the later record
		// wins.
		if (records != null && records.size() != 0) {
			String pk = "";
			String value = "";
			for (Record record : records) {
				pk = (String) record.getValue("packagename");
				value = (String) record.getValue("appName");
				nameMap.put(pk, value);
			}
		}
		Log.d("appstore.speed"," ---  getInstalledAppList.getNameStored , spend = "+(System.currentTimeMillis() - startTime));

		startTime = System.currentTimeMillis();
		List<InstalledAppInfo> appList = new ArrayList<InstalledAppInfo>();

		List<PackageInfo> packInfos = new ArrayList<PackageInfo>();
		// If the query throws, packInfos stays the empty list and the method returns an empty
		// list.
		try {
			packInfos = packageManager.getInstalledPackages(0);
		} catch(Exception e){
			Log.e("appstore", " getInstalledAppList error ", e);
		}
		Log.d("appstore.speed"," ---  getInstalledAppList.getInstalledPackages , spend = "+(System.currentTimeMillis() - startTime));
		
		startTime = System.currentTimeMillis();
		for (PackageInfo packInfo : packInfos) {
			InstalledAppInfo appInfo = toAppInfo(packInfo);
			String storedAppName = nameMap.get(appInfo.getPkName());
			// A stored name overrides the label loaded from the package.
			if (storedAppName != null) {
				appInfo.setName(storedAppName);
			}
			appList.add(appInfo);
			if (appInfo.isSystem()) {
				if (!systemPackageNames.contains(packInfo.packageName)) {
					systemPackageNames.add(packInfo.packageName);
				}
			}
		}
		Log.d("appstore.speed"," ---  getInstalledAppList.parsePackageInfo , spend = "+(System.currentTimeMillis() - startTime));

		return appList;
	}

	public static boolean isInstalled(String packageName) {
		// Before getInstalledApps has filled the set, this queries the package directly and
		// returns its system flag, or false if the package is absent. After that it answers from
		// the set alone.
		if (systemPackageNames.size() == 0) {
			InstalledAppInfo installedAppInfo = getInstalledAppInfo(packageName);
			if (installedAppInfo == null) {
				return false;
			}
			return installedAppInfo.isSystem();
		} else {
			return systemPackageNames.contains(packageName);
		}

	}

	/**
	 * Looks up the installed app for a package name in the PackageManager.
	 * @return the installed app, or null if the package is not installed
	 */
	public static InstalledAppInfo getInstalledAppInfo(String packageName) {
		
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(packageName, 0);
		} catch (NameNotFoundException e) {
			return null;
		}

		InstalledAppInfo installedAppInfo = toAppInfo(packInfo);

		// The stored name replaces the label here as well, so both lookups give the same name.
		String storedAppName = AppNameHolderTable.getAppName(packageName);
		if (storedAppName != null) {
			installedAppInfo.setName(storedAppName);
		}
		return installedAppInfo;
	}
}
