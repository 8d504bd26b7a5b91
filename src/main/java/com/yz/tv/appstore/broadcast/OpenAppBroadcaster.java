package com.yz.tv.appstore.broadcast;

import android.content.Intent;
import android.util.Log;

import com.yz.tv.appstore.ASApplication;

/**
 * Thread that sends one openapp broadcast carrying only the package name.
 */
public final class OpenAppBroadcaster extends Thread{

    private String packageName;

    public OpenAppBroadcaster(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public final void run() {
        Intent localIntent = new Intent();
        localIntent.setAction("com.yunos.appstore.openapp");
        localIntent.putExtra("packageName", this.packageName);
        ASApplication.getInstance().getApplicationContext()
                .sendBroadcast(localIntent);
        String log = "sendBroadcast, packageName = " + this.packageName;
        // Unlike the other built strings, this one is written to the log under the
        // "appstore.broadcast" tag.
        Log.i("appstore.broadcast", log);
    }

}
