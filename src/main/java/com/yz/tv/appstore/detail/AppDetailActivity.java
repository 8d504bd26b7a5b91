/*
 * Shows the detail dialog for one app, found by an "appId" extra or, failing that, by the "id"
 * query parameter of the intent data. onCreate reads the launch parameters. Every onResume reports
 * a page view, and only the first one opens the dialog. If the device is offline, showDetailDialog
 * asks the application to check the network and sets waitingForNetwork. onNetworkChanged retries
 * once a connection returns, and onRestart finishes the activity if it is still offline.
 * Cancelling the dialog finishes the activity 200 ms later.
 */
package com.yz.tv.appstore.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.activity.ASBaseActivity;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.network.NetworkType;
import com.yz.tv.network.NetworkManager;

import java.util.Properties;

/**
 * App详情页面
 * 
 */
public class AppDetailActivity extends ASBaseActivity {

    /**
     * appId is required, since onCreate finishes the activity when neither source gives one.
     * catCode and catName may stay null.
     */
    private String appId, catCode, catName, uri;
    private boolean autoOpen;
    
    private Intent intentPara;
    
    /**
     * Makes onResume open the dialog only once. Later resumes only report the page view.
     */
    private boolean firstResume = true;
    /**
     * Set when showDetailDialog found no connection. It is cleared only by onNetworkChanged after
     * the retry.
     */
    private boolean waitingForNetwork = false;
    
    Handler uiHandler;
    
    /**
     * At most one dialog is live, because showDetailDialog dismisses the old one before building
     * the next.
     */
    DetailDialog detailDialog;
    
    
    @Override
    protected final void initTitle() {
    }
    
    @Override
    public final void onNetworkChanged(boolean isHasNetwork, NetworkType previous, 
            NetworkType current) {
        // Only an attempt that was put off is retried. Other network changes are ignored.
        if (isHasNetwork && waitingForNetwork) {
            showDetailDialog();
            waitingForNetwork = false;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        uiHandler = new Handler();
        Intent intent = getIntent();
        if (intent != null) {
            appId = intent.getStringExtra("appId");
            catCode = intent.getStringExtra("catCode");
            catName = intent.getStringExtra("catName");
            uri = intent.getStringExtra("uri");
            intentPara = intent.getParcelableExtra("intent_para");
            // True only for the exact string "true". A missing extra or any other value gives
            // false.
            autoOpen = "true".equals(intent.getStringExtra("autoopen"));
            // For example, a data URI whose query holds id=abc gives appId "abc" and returns
            // early, keeping the activity. No data, or no id in it, finishes the activity.
            if (appId == null) {
                Uri data = intent.getData();
                if (data != null) {
                    appId = data.getQueryParameter("id");
                    if (appId != null) {
                        return;
                    }
                }
                finish();
            }
        } else {
            finish();
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back while the dialog is still up reports the detail view again.
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.reportAppDetail();
        }
        // The user came back and the device is still offline, so the activity gives up instead of
        // waiting further.
        if (waitingForNetwork && !NetworkManager.getInstance().isConnected()) {
            finish();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        Properties properties = new Properties();
        // Properties, being a Hashtable, rejects null values, hence the "" defaults.
        properties.setProperty("catCode", catCode == null ? "" : catCode);
        properties.setProperty("catName", catName == null ? "" : catName);
        properties.setProperty("packageName", appId);
        PageStatistics.trackPageView(this, properties);
        if (firstResume) {
            showDetailDialog();
            firstResume = false;
        }
    }
    
    private void showDetailDialog() {
        if (!NetworkManager.getInstance().isConnected()) {
            ASApplication.getInstance().checkNetwork(false, true);
            waitingForNetwork = true;
        } else {
            // A retry replaces any earlier dialog instead of stacking a second one.
            if (detailDialog != null) {
                detailDialog.dismiss();
                detailDialog = null;
            }
            detailDialog = new DetailDialog(this, appId, autoOpen, uri, intentPara);
            detailDialog.show();
            detailDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Finishing is posted on the main-thread handler 200 ms after the cancel, not
                    // done inside the callback.
                    uiHandler.postDelayed(new Runnable() {
                        public void run() {
                            AppDetailActivity.this.finish();
                        }
                    }, 200);
                }
            });
        }
    }
}
