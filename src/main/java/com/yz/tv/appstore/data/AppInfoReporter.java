/*
 * Sends a token login request built from the device's identity fields, using the device id as both
 * the account and the device id. The response goes to a ReportCallback. Its failures post to a
 * ReportHandler, which resends while retryCount stays above zero.
 */
package com.yz.tv.appstore.data;

import android.os.Handler;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.net.login.TokenLoginRequest;
import com.yz.tv.appstore.system.DeviceInfo;
import com.yz.tv.http.ResponseCallback;

public final class AppInfoReporter {
		
		/**
		 * The handler resends only while this is above zero, so at most ten resends follow the
		 * first send.
		 */
		int retryCount = 10;
		
		private ResponseCallback callback = new ReportCallback(this);
		
		Handler handler = new ReportHandler(this);
		
		public final void sendReport() {
			
			DeviceInfo deviceInfo = ASApplication.getInstance().getDeviceInfo();
			String deviceId = DeviceInfo.getDeviceId();
			String versionCode = String.valueOf(deviceInfo.getVersionCode());
			String macAddress = deviceInfo.getMacAddress();
			String model = DeviceInfo.getModel();
			String channel = DeviceInfo.getChannel();
			String serialNumber = deviceInfo.getSerialNumber();
			
			TokenLoginRequest request = new TokenLoginRequest();
			request.setAccount(deviceId);
			request.setDeviceId(deviceId);
			request.setVersionCode(versionCode);
			request.setModel(model);
			request.setMacAddress(macAddress);
			request.setChannel(channel);
			request.setSerialNumber(serialNumber);
			
			RequestLoader.request(request, callback, false);
		}
}
