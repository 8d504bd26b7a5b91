/*
 * Holds the one Application object in a static field and, in onCreate, starts the database,
 * network, system event, install, download, statistics and update parts in a fixed order. Static
 * helpers give other code the context, system properties and toasts from any thread. They need
 * onCreate to have run, because the instance and the main-thread handler are null before it.
 */
package com.yz.tv.appstore;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.taobao.statistic.TBSEngine;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.data.AppInfoReporter;
import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.data.InstallManager;
import com.yz.tv.appstore.data.ResumeDownloadThread;
import com.yz.tv.appstore.data.UpdateScheduler;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.status.SelfUpdater;
import com.yz.tv.appstore.system.DeviceInfo;
import com.yz.tv.appstore.system.event.SystemEventManager;
import com.yz.tv.database.DatabaseManager;
import com.yz.tv.network.NetworkManager;

/**
 * The store's application: it starts the database, network, install, download, update and
 * statistics parts, and gives them the context, the device info and the toasts.
 */
public final class ASApplication extends Application {
	private static ASApplication instance;
	private static Handler mainHandler;

	private DeviceInfo deviceInfo;
	private Activity currentActivity;

	public static ASApplication getInstance() {
		return instance;
	}

	public static Context getContext() {
		return instance;
	}

	/** An Android system property, "" when it is not set or can't be read. */
	public static String getSystemProperty(String key) {
		try {
			// android.os.SystemProperties is reached by reflection because it is not part of the
			// public SDK; any failure, such as a missing class or method, yields an empty string.
			return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
		} catch (Exception e) {
			return "";
		}
	}

	/** Shows a toast from any thread. */
	public static void showToast(final String text) {
		// Posting to the main looper's handler lets background threads show toasts; the toast
		// appears later, not before this returns.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(instance, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void onActivityBack() {
		Log.d("appstore", "activity back");
	}

	public static void onDownloadsFinished() {
		Log.d("appstore", "downloads finished");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The instance and handler are set before the other parts start, so code run by the
		// starters below can already use getContext and showToast.
		instance = this;
		mainHandler = new Handler(Looper.getMainLooper());
		deviceInfo = new DeviceInfo(this);
		DatabaseManager.getInstance().setContext(this);
		NetworkManager.getInstance().init(this);
		SystemEventManager.getInstance().register(this);
		InstallManager.register();
		DownloadHelper.register();
		InstalledAppCache.getInstance().init();
		// The statistics engine is initialised before its init thread starts, and onTerminate
		// tears it down again.
		TBSEngine.init(this);
		TBSEngine.startInitThread();
		new ResumeDownloadThread().start();
		SelfUpdater.getInstance().checkSelfUpdate();
		UpdateScheduler.startUpdateTimer();
		new AppInfoReporter().sendReport();
	}

	@Override
	public void onTerminate() {
		TBSEngine.uninit();
		super.onTerminate();
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	/** The store's version, read from its package. */
	public DeviceInfo getVersionInfo() {
		return deviceInfo;
	}

	public void setCurrentActivity(Activity activity) {
		currentActivity = activity;
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * The network-down prompt: a toast of the network tip while there is no network. The flags
	 * say where the prompt comes from (the start screen, the detail screen); the tip is the same.
	 */
	public void checkNetwork(boolean fromStart, boolean fromDetail) {
		if (!NetworkManager.getInstance().isConnected()) {
			showToast(AppResources.getString(R.string.error_msg_network));
		}
	}
}
