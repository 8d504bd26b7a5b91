/*
 * On its own thread, sends a broadcast with action com.yunos.appstore.openapp carrying the package
 * name, through the application context, then logs the package name under the appstore.broadcast
 * tag.
 */
package com.yz.tv.appstore.broadcast;

import android.content.Intent;
import android.util.Log;

import com.yz.tv.appstore.ASApplication;

public final class OpenAppBroadcaster extends Thread{

    private String packageName;

    public OpenAppBroadcaster(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.setAction("com.yunos.appstore.openapp");
        intent.putExtra("packageName", this.packageName);
        ASApplication.getInstance().getApplicationContext()
                .sendBroadcast(intent);
        String log = "sendBroadcast, packageName = " + this.packageName;
        Log.i("appstore.broadcast", log);
    }

}
