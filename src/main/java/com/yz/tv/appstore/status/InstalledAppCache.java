/*
 * Caches installed apps by package name for status lookups and update checks. init registers this
 * object as a network listener and fills the map on a background thread. It keeps only launchable
 * apps other than ExcludedPackages.excludedPackage, then starts UpdateInfoManager's periodic
 * check, which reads this cache, so the check always starts after loading. Later, loadAppInfo and
 * removeAppInfo keep single entries in step with InstalledAppList. Map updates and copies are
 * taken under lock, and readers always receive copies.
 */
package com.yz.tv.appstore.status;

import android.content.pm.PackageManager;
import android.util.Log;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.ExcludedPackages;
import com.yz.tv.appstore.data.InstalledAppList;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.network.NetworkType;
import com.yz.tv.network.NetworkListener;
import com.yz.tv.network.NetworkManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.locks.ReentrantLock;

/**
 * @see InstalledAppList
 * @see UpdateInfoManager
 */

public final class InstalledAppCache implements NetworkListener {
	private static InstalledAppCache instance = new InstalledAppCache();
	/**
	 * Keyed by package name and guarded by lock.
	 */
	Map<String, InstalledAppInfo> apps = new HashMap<String, InstalledAppInfo>();
	ReentrantLock lock = new ReentrantLock(); // lock for apps
	
	private InstalledAppCache() { }
	
	public static InstalledAppCache getInstance() {
		return instance;
	}
	
	public static boolean containsPackage(String pkName) {
		// Checks a snapshot of the keys, so the answer may be stale by the time the caller acts on
		// it.
		return instance.getPackageNames().contains(pkName);
	}
	
	/**
	 * Refreshes one entry from InstalledAppList. Returns null when the package is not installed or
	 * is the excluded package, and unlike init it does not require a launch intent.
	 */
	public static InstalledAppInfo loadAppInfo(final String pkName) {
		InstalledAppInfo info = InstalledAppList.getInstalledAppInfo(pkName);
		if(info != null){
			if(!ExcludedPackages.excludedPackage.equals(info.getPkName())){
				instance.lock.lock();
				try {
					instance.apps.put(info.getPkName(), info);
				} finally { instance.lock.unlock(); }
			}else{
				info = null;
			}
		}
		
		return info;
	}
	
	/**
	 * Drops the entry only when InstalledAppList no longer reports the package, and returns null
	 * in that case. If the package is still installed, the entry stays and its info is returned.
	 */
	public static InstalledAppInfo removeAppInfo(String pkName) {
		InstalledAppInfo info = InstalledAppList.getInstalledAppInfo(pkName);
		if(info == null) {
			instance.lock.lock();
			try {
				instance.apps.remove(pkName);
			} finally { instance.lock.unlock(); }
		}
		
		return info;
	}
	
	private Set<String> getPackageNames() {
		Set<String> pkNames;
		lock.lock();
		try {
			// Returns a copy, so callers can iterate without holding lock.
			pkNames = new CopyOnWriteArraySet<String>(apps.keySet());
		} finally { lock.unlock(); }
		return pkNames;
	}
	
	public final InstalledAppInfo getApp(String pkName) {
		lock.lock();
		try {
			return apps.get(pkName);
		} finally { lock.unlock(); }
	}

	@Override
	public final void onNetworkChanged(boolean isNetworkActive, 
										NetworkType previous,
										NetworkType current) { }	
	
	public final void init() {
		NetworkManager.getInstance().addListener(this);
		
		// Runs off the calling thread and holds the lock across the whole load, so readers wait
		// until the map is complete.
		new Thread() {
			public final void run() {
				lock.lock();
				try {
					List<InstalledAppInfo> installedApps = InstalledAppList.getInstalledApps();
					PackageManager packageManager = ASApplication.getInstance().getPackageManager();
					for(final InstalledAppInfo info :	installedApps) {
						// We still need launchable app only
						if(packageManager.getLaunchIntentForPackage(info.getPkName()) != null 
								&& !ExcludedPackages.excludedPackage.equals(info.getPkName())) {
							
							apps.put(info.getPkName(), info);
						}
					}
				} finally { lock.unlock(); }
				
				Log.d("appstore.status", " init data OK !   installed app count = " + apps.size());

				/**
				 * starts the periodic update check, which reads the installed apps collected above
				 */
				UpdateInfoManager.getInstance().schedulePeriodicCheck();
			}
		}.start();
	}

	/**
	 * @return Copy of all installed apps.
	 */
	public final Collection<InstalledAppInfo> getAllApps() {
		Collection<InstalledAppInfo> result;
		lock.lock();
		// CopyOnWriteArraySet drops values that are equal to one another.
		try { result = new CopyOnWriteArraySet<InstalledAppInfo>(apps.values()); } 
		finally { lock.unlock(); }
		return result;
	}

}
