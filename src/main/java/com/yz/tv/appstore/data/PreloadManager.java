/*
 * Preloads responses ahead of use. preloadData sends a request through RequestLoader with a
 * PreloadResponseListener, which ends in succeedPreload or failPreload. A success goes into
 * DataMemoryCache under the request's cache key, where getPreloadedData later reads it. Each key
 * holds at most one weakly referenced callback, which is notified once and then dropped.
 */
package com.yz.tv.appstore.data;

import com.yz.tv.appstore.net.BaseRequest;
import com.yz.tv.appstore.net.BaseResponse;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public final class PreloadManager {

	/**
	 * preloadData skips any key whose lock is currently held.
	 */
	private static Map<String, ReentrantLock> preloadLocks = Collections.synchronizedMap(new HashMap<String, ReentrantLock>());
	/**
	 * Weak references, so a registered callback does not keep its owner alive.
	 */
	private static Map<String, WeakReference<PreloadCallback>> preloadCallbacks = new HashMap<String, WeakReference<PreloadCallback>>();

	public static BaseResponse getPreloadedData(BaseRequest req) {
		String key = req.getCacheKey();
		return DataMemoryCache.getData(key);
	}

	public static void preloadData(BaseRequest req, Type resType, PreloadCallback callback) {
		String key = req.getCacheKey();
		if (!preloadLocks.containsKey(key) || !preloadLocks.get(key).isLocked()) {
			// Any callback registered earlier for this key is told FAIL and dropped before the new
			// one is stored.
			notifyCallback(key, PreloadState.FAIL);
			if(callback!= null){
				WeakReference<PreloadCallback> wRef = new WeakReference<PreloadCallback>(callback);
				preloadCallbacks.put(key, wRef);
			}
			// showMask false makes RequestLoader send the request even when NetworkManager reports
			// no connection.
			RequestLoader.request(req, new PreloadResponseListener(resType), false);
		}
	}

	static void failPreload(Object key) {
		unlockKey(key);
		notifyCallback(key, PreloadState.FAIL);
	}

	private static void notifyCallback(Object key, PreloadState state) {
		WeakReference<PreloadCallback> wRef = preloadCallbacks.get(key);
		if(wRef != null){
			PreloadCallback callback = wRef.get();
			if(callback != null){
				callback.onStateChanged(state);
			}
			// Removed even if the referent was collected, so each registration is notified at most
			// once.
			preloadCallbacks.remove(key);
		}
	}

	static void succeedPreload(Object key, BaseResponse result) {
		// Cached before the callback runs, so the callback can call getPreloadedData and find the
		// result.
		DataMemoryCache.putData(key, result);
		unlockKey(key);
		notifyCallback(key, PreloadState.SUCCESS);
	}

	private static void unlockKey(Object key) {
		// Only keys with a lock entry are unlocked, and their callback entry is removed too.
		if (preloadLocks.containsKey(key)) {
			preloadLocks.get(key).unlock();
			preloadCallbacks.remove(key);
		}
	}
}
