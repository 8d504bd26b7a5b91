/*
 * Starts installs and uninstalls through PackageUtil and subscribes InstallEventListener to
 * LOCALAPP events. register() has to run before the events arrive. uninstallingPackages is shared
 * with the listener: uninstallApp adds a name and the listener removes it after APP_UNINSTALLED,
 * which blocks duplicate requests in between.
 */
package com.yz.tv.appstore.data;

import android.util.Log;

import com.yz.tv.appstore.system.PackageUtil;
import com.yz.tv.appstore.system.event.EventListener;
import com.yz.tv.appstore.system.event.EventSource;
import com.yz.tv.appstore.system.event.SystemEventManager;
import com.yz.tv.download.DownloadInfo;
import com.yz.tv.download.DownloadTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class InstallManager {
	/**
	 * Eager singleton. The private constructor prevents other instances.
	 */
	static InstallManager instance = new InstallManager();
	// packages whose uninstall has been requested but not yet reported as done
	static Set<String> uninstallingPackages = Collections.synchronizedSet(new HashSet<String>());

	private static EventListener installListener = new InstallEventListener();

	private InstallManager() {
	}

	public static void register() {
		SystemEventManager.getInstance().subscribe(installListener, new EventSource[] { EventSource.LOCALAPP });
	}

	/**
	 * Needs a DownloadTask, or the cast throws. The task's file path is handed to the installer as
	 * is.
	 */
	public static void installApp(DownloadInfo info) {
		DownloadTask task = (DownloadTask) info;
		String localUri = task.getFilePath();

		Log.d("appstore.install", " installApp localuri = " + localUri);
		PackageUtil.installApk(localUri);
	}

	public static void uninstallApp(String pkName) {
		Log.d("appstore.install", "  uninstallApp  pkName = " + pkName);
		// While a package is still in the set, repeat requests are ignored until
		// InstallEventListener removes it.
		if (!uninstallingPackages.contains(pkName)) {
			uninstallingPackages.add(pkName);
			PackageUtil.uninstallApp(pkName);
		}
	}
}
