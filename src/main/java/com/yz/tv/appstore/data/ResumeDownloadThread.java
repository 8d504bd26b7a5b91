/*
 * On its own thread, re-queues every row of AppDownloadingTable. Rows with a leftover .tmp file
 * have their partial files deleted and restart first. The remaining rows are then queued as they
 * are.
 */
package com.yz.tv.appstore.data;

import com.yz.tv.appstore.db.AppDownloadingTable;
import com.yz.tv.database.Record;

import java.util.Iterator;
import java.util.List;

public final class ResumeDownloadThread extends Thread {
	@Override
	public final void run() {
		List<Record> records = AppDownloadingTable.listAll();
		Iterator<Record> iterator = records.iterator();
		while (iterator.hasNext()) {
			Record r = iterator.next();
			String pkname = (String) r.getValue("packagename");
			// Partial files are deleted so the download restarts from scratch. Removing the row
			// from the list keeps the second loop from queuing it again.
			if(DownloadHelper.hasApkFile(pkname)){
				DownloadHelper.deleteApkFiles(pkname);
				String apkurl = (String) r.getValue("apkUrl");
				String appIconUrl = (String) r.getValue("icon");
				String appName = String.valueOf(r.getValue("appName"));
				Object sizeObj = r.getValue("size");
				// A missing size defaults to "0M".
				String size =  sizeObj != null ? (String) sizeObj : "0M";
				DownloadHelper.downloadApk(pkname, apkurl, appName, appIconUrl, size);
				
				iterator.remove();
			}
		}
		for (Record r : records) {
			String pkname = (String) r.getValue("packagename");
			String apkurl = (String) r.getValue("apkUrl");
			String appName = String.valueOf(r.getValue("appName"));
			String appIconUrl = (String) r.getValue("icon");
			Object sizeObj = r.getValue("size");
			String size =  sizeObj != null ? (String) sizeObj : "0M";
			// The row already exists, so downloadApk keeps it and only queues the task.
			DownloadHelper.downloadApk(pkname, apkurl, appName, appIconUrl, size);
		}
	}
}
