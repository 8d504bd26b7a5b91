/*
 * Keeps a sorted list of app display entries with a map from package name to list index, both
 * guarded by one lock. Each add or remove re-sorts the list and rebuilds the map, so an index
 * returned by indexOf holds only until the next change.
 */
package com.yz.tv.appstore.position;

import android.util.Log;

import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.vo.AppDisplayInfo;
import com.yz.tv.appstore.vo.AppDownloadInfo;
import com.yz.tv.appstore.vo.InstalledAppInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public final class ManageList {
	
	private Object lock = new Object();
	
	/**
	 * Invariant: each package name maps to the index of its entry in items.
	 */
	private Map<String, Integer> indexById = new HashMap();
	private List<AppDisplayInfo> items = new ArrayList();
	
	/**
	 * An entry for a known package replaces the old one in place before the re-sort; a new package
	 * is appended.
	 */
	private void putItem(AppDisplayInfo infoData) {
		synchronized(lock){
			if(indexById.containsKey(infoData.getPkName())){
				int index = indexById.get(infoData.getPkName());
				items.set(index, infoData);
			}else{
				items.add(infoData);
				indexById.put(infoData.getPkName(), items.size()-1);
			}
			
			resort();
		}
	}
	
	// sorts the items and rebuilds the id-to-index map; callers hold the lock
	private void resort() {
		indexById.clear();
		
		long start = System.currentTimeMillis();
		
		// Sorting uses the natural order of AppDisplayInfo, so it must be Comparable; the sorted
		// array is then written back slot by slot while the map is refilled.
		Object[] sorts = items.toArray();
		Arrays.sort(sorts);
		ListIterator<AppDisplayInfo> iterator = items.listIterator();
		
		int i =0;
		while (iterator.hasNext()) {
			iterator.next();
			indexById.put(((AppDisplayInfo)sorts[i]).getPkName(),  i);
			iterator.set((AppDisplayInfo)sorts[i]);
			i++;
		}
		
		long spend = System.currentTimeMillis() - start;
		Log.d("appstore.speed", " manage list ,data sort spend = " + spend);
	}
	
	public final int size() {
		synchronized(lock){
			return items.size();
		}
	}
	
	/**
	 * Returns -1 for an unknown package.
	 */
	public final int indexOf(String id) {
		synchronized(lock){
			if(indexById.containsKey(id)){
				return indexById.get(id);
			}
			return -1;
		}
	}
	
	public final AppDisplayInfo getItem(int position) {
		synchronized(lock){
			return items.get(position);
		}
	}
	
	/**
	 * The time comes from the install record when the app is installed, and otherwise from the
	 * summary's request time.
	 */
	public final void addSummary(AppDownloadInfo summary) {
		AppDisplayInfo info = new AppDisplayInfo(summary.getPkName());
		info.setIconUrl(summary.getIconUrl());
		info.setName(summary.getName());
		info.setSizeString(summary.getSizeString());
		
		info.setStatus(summary.getStatus());
		info.setSystem(summary.isSystem());
		
		InstalledAppInfo installed = InstalledAppCache.getInstance().getApp(summary.getPkName());
		if(installed != null){
			info.setTime(installed.getInstallTime());
		}else{
			info.setTime(summary.getRequestTime());
		}
		
		putItem(info);
	}
	
	public final void addInstalled(InstalledAppInfo installed) {
		AppDisplayInfo info = new AppDisplayInfo(installed.getPkName());
		info.setName(installed.getName());
		info.setSizeString(installed.getSizeString());
		info.setStatus(installed.getStatus());
		
		info.setTime(installed.getInstallTime());
		
		info.setSystem(installed.isSystem());
		
		putItem(info);
	}
	
	/**
	 * Changes the status in place without re-sorting; unknown packages are ignored.
	 */
	public final void updateState(String id, AppStatus status) {
		synchronized(lock){
			if(indexById.containsKey(id)){
				int index = indexById.get(id);
				AppDisplayInfo info = items.get(index);
				info.setStatus(status);
			}
		}
	}
	
	/**
	 * Packages already in the list are skipped rather than replaced, unlike in putItem; for
	 * example, adding A and B when A exists appends only B.
	 */
	public final void addAll(List<AppDisplayInfo> items) {
		synchronized(lock){
			for(AppDisplayInfo obj : items){
				if(!indexById.containsKey(obj.getPkName())){
					this.items.add(obj);
					
					indexById.put(obj.getPkName(), this.items.size()-1);
				}
			}
			
			resort();
		}
	}

	/**
	 * Removing an unknown package does nothing; otherwise the list is re-sorted and every index is
	 * renumbered.
	 */
	public final void remove(String id) {
		synchronized(lock){
			if(indexById.containsKey(id)){
				int index = indexById.get(id);
				items.remove(index);
				resort();
			}
		}
	}
}
