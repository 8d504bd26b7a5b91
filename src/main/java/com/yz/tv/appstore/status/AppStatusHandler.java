/*
 * Keeps the per-package app status map and moves status changes, lack-of-space notices and
 * self-update prompts onto the main thread. Callers on any thread post messages through
 * changeAppStatus, showLackSpaceDialog or showUpdateDialog. handleMessage then runs on the main
 * looper and either notifies StatusListeners or shows a dialog. When getStatus misses the map, it
 * derives a status from InstalledAppCache and UpdateInfoManager and stores it, so later lookups
 * come from the map until changeAppStatus overwrites the entry.
 */
package com.yz.tv.appstore.status;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.system.PackageUtil;
import com.yz.tv.appstore.widget.DoubleButtonDialog;
import com.yz.tv.appstore.widget.SingleButtonDialog;
import com.yz.tv.util.StorageUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppStatusHandler extends Handler {
	/**
	 * Built eagerly on the main looper, so every handleMessage call runs on the UI thread
	 * whichever thread sent the message.
	 */
	private static final AppStatusHandler instance = new AppStatusHandler(Looper.getMainLooper());
	static final int STATUS_CHANGE = 1;
	static final int LACK_SPACE = 2;
	static final int UPDATE_SELF = 3;
	
	Dialog updateDialog;
	/**
	 * Concurrent because changeAppStatus and getStatus write to it from their callers' threads; it
	 * rejects null keys and values, so an event's status must be non-null.
	 */
	private Map<String, AppStatus> statuses = new ConcurrentHashMap<String, AppStatus>();	
	private List<StatusListener> listeners = new LinkedList<StatusListener>();
	private Dialog lackSpaceDialog;
	
	private AppStatusHandler(Looper looper) {
		super(looper);
	}
	
	/**
	 * Unknown packages return UNKNOWN without being stored, so they are checked again on each
	 * call. An installed package yields WAIT_UPDATE when the update table lists it, otherwise
	 * INSTALLED.
	 */
	public static AppStatus getStatus(String pkName) {
		AppStatus status = AppStatus.UNKNOWN;
		
		if(instance.statuses.containsKey(pkName)) {
			status = instance.statuses.get(pkName);
		} else if (InstalledAppCache.containsPackage(pkName)) {
			if(UpdateInfoManager.isWaitUpdate(pkName)) {
				status = AppStatus.WAIT_UPDATE;
			} else {
				status = AppStatus.INSTALLED;
			}
			
			instance.statuses.put(pkName, status);

		}
		
		return status;
	}
	
	public static AppStatusHandler getInstance() {
		return instance;
	}
	
	/**
	 * The map is updated before the message is queued, so getStatus already returns the new status
	 * when listeners run. Events without an app are dropped.
	 */
	public final void changeAppStatus(StatusEvent event) {
		if(event.app != null) {
			statuses.put(event.app.getPkName(), event.status);
			sendMessage(obtainMessage(STATUS_CHANGE, event));
		}
	}
	
	public final void addListener(StatusListener listener) {
		listeners.add(listener);
	}
	
	public final void showLackSpaceDialog(String packageName, long capacity) {
		
		// Turns the required size into the shortfall, never less than 1024 bytes: needing 10,000
		// with 4,000 free gives 6,000, while needing 5,000 with 4,500 free gives 1,024.
		capacity = Math.max(1024, capacity - StorageUtil.availableBytes());

		Message msg = obtainMessage(AppStatusHandler.LACK_SPACE);
		msg.obj = new LackSpaceInfo(packageName, capacity);
		sendMessage(msg);
	}
	
	public final void removeListener(StatusListener listener) {
		if(listeners.contains(listener)) {			
			listeners.remove(listener);
		}
	}
	
	public final void showUpdateDialog(String url){
		Message msg = obtainMessage(AppStatusHandler.UPDATE_SELF);
		msg.obj = url;
		sendMessage(msg);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		Activity curActivity = ASApplication.getInstance().getCurrentActivity();
		switch(msg.what) {
		case STATUS_CHANGE:
			StatusEvent event = (StatusEvent)msg.obj;
			for(StatusListener listener : listeners) {
				listener.onStatusChanged(event);
			}
			break;
		case LACK_SPACE:
			// Without a foreground activity the notice is dropped. Any earlier dialog is dismissed
			// first, so only one shows at a time.
			if(curActivity != null){
				LackSpaceInfo lackSpaceInfo = (LackSpaceInfo) msg.obj;
				if(lackSpaceDialog != null){
					lackSpaceDialog.dismiss();
				}
				String name = lackSpaceInfo.appName != null ? lackSpaceInfo.appName : lackSpaceInfo.packageName;
				lackSpaceDialog = new SingleButtonDialog(curActivity, curActivity.getString(R.string.lack_space,
						name, Formatter.formatFileSize(curActivity, lackSpaceInfo.capacity)), new OnClickListener() {
					@Override
					public void onClick(View v) {
						lackSpaceDialog.dismiss();
					}
				}, AppResources.getString(R.string.ok));
				lackSpaceDialog.show();
			}
			break;
		case UPDATE_SELF:
			final String url = (String) msg.obj;
			// Uses the application context with a system alert window type, so the prompt can show
			// without a foreground activity.
			Context context = ASApplication.getInstance().getApplicationContext();
			if(updateDialog != null){
				updateDialog.dismiss();
				updateDialog = null;
			}
			updateDialog = new DoubleButtonDialog(context, AppResources.getString(R.string.update_ready), 
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The url here is the downloaded file path passed in by
							// SelfUpdateDownloadListener.
							PackageUtil.installApk(url);
							if(updateDialog != null){
								updateDialog.dismiss();
								updateDialog = null;
							}
						}
					}, AppResources.getString(R.string.update_now),
					new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(updateDialog != null){
								updateDialog.dismiss();
								updateDialog = null;
							}
						}
					}, AppResources.getString(R.string.update_next));
			
			updateDialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
			updateDialog.show();
			
			break;
		default:
			break;
		}
	}
}
