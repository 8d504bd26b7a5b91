/*
 * Reacts to connectivity changes for the shared download manager. On reconnect it resumes tasks.
 * On loss it asks the application to check the network, but only while downloads are pending.
 */
package com.yz.tv.appstore.data;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.download.core.DownloadManager;
import com.yz.tv.network.NetworkType;
import com.yz.tv.network.NetworkListener;

final class DownloadNetworkListener implements NetworkListener {
	@Override
	public final void onNetworkChanged(boolean hasNetwork, NetworkType lastNetType, NetworkType currentNetType) {
		if (hasNetwork) {
			String show = " onNetworkConnect lastType = " + lastNetType + " , currentType = " + currentNetType;
			DownloadManager.log(show);
			// True only for the jump from no network to wifi. For example, mobile→wifi gives
			// false, and none→mobile also gives false.
			boolean resume = lastNetType == NetworkType.none && currentNetType == NetworkType.wifi;
			DownloadHelper.downloadManager.resumeAll(resume);
		} else {
			// Losing the network with no waiting or downloading task produces no prompt.
			if (DownloadHelper.hasTasks()) {
				ASApplication.getInstance().checkNetwork(false, false);
			}
		}
	}

}
