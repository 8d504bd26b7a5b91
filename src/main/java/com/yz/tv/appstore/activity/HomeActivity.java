/*
 * Acts as a launch screen that stays up for at least 1200 ms before starting the next activity.
 * That activity is either one picked by an "index" extra or RecommedActivity once the home page
 * data is preloaded. onResume records startTime and either schedules the jump or starts the
 * preload, and PreloadManager reports back through onStateChanged. scheduleJump posts message 1 to
 * jumpHandler with whatever delay is left. jumpHandler then starts jumpIntent and finishes unless
 * back was pressed. A load failure shows a dialog, and closing that dialog still leads on to
 * RecommedActivity.
 */
package com.yz.tv.appstore.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.data.PreloadCallback;
import com.yz.tv.appstore.data.PreloadManager;
import com.yz.tv.appstore.data.PreloadState;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.home.HomePageRequest;
import com.yz.tv.appstore.net.home.HomePageResponse;
import com.yz.tv.appstore.widget.SingleButtonDialog;
import com.yz.tv.network.NetworkType;
import com.yz.tv.network.NetworkManager;

public class HomeActivity extends ASBaseActivity implements PreloadCallback {
    private long startTime;
    /**
     * Target of the delayed jump; its class is set just before each scheduleJump call, and case 2
     * of onResume replaces it with a copy of the incoming intent.
     */
    Intent jumpIntent = new Intent();
    /**
     * Set in onBackPressed so a jump message already being handled does not start the next
     * activity.
     */
    boolean backPressed = false;
    /**
     * Set in onDestroy; showLoadError checks it so no dialog is shown on a destroyed activity.
     */
    private boolean destroyed = false;
    Dialog errorDialog;
    
    Handler jumpHandler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1 is the only message used; removing queued copies first means several
                // scheduleJump calls lead to a single start.
                case 1:
                    jumpHandler.removeMessages(1);
                    if (!backPressed) {
                        startActivity(jumpIntent);
                        finish();
                    }
                    break;
            }
        }
    };
    
    private void loadData() {
        // The anonymous subclass keeps the generic type ResponseWrapper<HomePageResponse> at run
        // time so the preload result can be parsed into it; the outcome arrives through
        // onStateChanged.
        TypeToken<ResponseWrapper<HomePageResponse>> typeToken = new TypeToken<ResponseWrapper<HomePageResponse>>() {
        };
        PreloadManager.preloadData(new HomePageRequest(), typeToken.getType(), this);
    }
    
    /**
     * Waits out whatever is left of 1200 ms since startTime. Example: after 500 ms, diff is 700
     * and the message is sent 700 ms later; after 1500 ms it is sent at once.
     */
    final void scheduleJump() {
        long elapsed = System.currentTimeMillis() - this.startTime;
        long diff = 1200 - elapsed;
        if (elapsed >= 1200) {
            jumpHandler.sendEmptyMessage(1);
        } else {
            jumpHandler.sendEmptyMessageDelayed(1, diff);
        }
    }
    
    /**
     * Set when onResume found no network; onNetworkChanged clears it and loads once connected.
     */
    private boolean pendingNetworkLoad = false;

    @Override
    protected final void initTitle() {
    }
    
    /**
     * Counts reloads triggered by LOADING states; it is reset on success, on failure and when the
     * error is shown after too many reloads.
     */
    int retryCount = 0;
    @Override
    public final void onStateChanged(PreloadState state) {
        switch (state) {
            case SUCCESS:{
                retryCount = 0;
                this.jumpIntent.setClass(this, RecommedActivity.class);
                scheduleJump();
                break;
            }
            case LOADING:{
                // retryCount values 0, 1 and 2 each reload, so three reloads are made; the next
                // LOADING shows the error and resets the count.
                if (retryCount <= 2) {
                    loadData();
                    retryCount++;
                }else {
                    showLoadError();
                    retryCount = 0;
                }
            }
                break;
            case FAIL:
                retryCount = 0;
                showLoadError();
                break;
        }
    }

    private void showLoadError() {
        // The button only dismisses; the dismiss listener below then jumps to RecommedActivity, so
        // a load error still leads on once the dialog closes.
        errorDialog = new SingleButtonDialog(this, AppResources.getString(R.string.loaderror_exit), new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                errorDialog.dismiss();
            }
        }, AppResources.getString(R.string.ok));
        errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                jumpIntent.setClass(HomeActivity.this, RecommedActivity.class);
                scheduleJump();
            }
        });
        if(!destroyed){
            // Drops any pending jump so the next activity does not start while the dialog is
            // showing.
            jumpHandler.removeMessages(1);
            errorDialog.show();
        }
    }

    @Override
    public final void onNetworkChanged(boolean connected, NetworkType previous, NetworkType current) {
        // Loads here only when onResume put off the load because the network was down, and once.
        if (connected && pendingNetworkLoad) {
            pendingNetworkLoad = false;
            loadData();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Set before anything else so jumpHandler skips the start even if message 1 runs in
        // between.
        backPressed = true;
        super.onBackPressed();
        jumpHandler.removeMessages(1);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initialized) {
            setContentView(R.layout.guider);
            
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // only go on when this activity is the only one in its task
            int numActivities = manager.getRunningTasks(1).get(0).numActivities;
            if (numActivities != 1) {
                finish();
                return;
            }
            
            TextView versionView = (TextView) findViewById(R.id.version);
            versionView.setText(ASApplication.getInstance().getVersionInfo().getVersionName());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An "index" extra picks the target directly. Values 0 to 2 jump after the minimum delay.
        // Values 3 and 4 open ManageActivity at once and leave this activity running; the extra is
        // dropped, so coming back here runs the normal preload below. Any other
        // value except -1 runs the normal preload. A missing extra gives -1 and falls through to
        // the code below.
        Intent intent = getIntent();
        if (intent != null) {
            int index = intent.getIntExtra("index", -1);
            if (index != -1) {
            	this.startTime = System.currentTimeMillis();
            	switch (index) {
				case 0:
					jumpIntent.setClass(this, GameHallActivity.class);
					scheduleJump();
					break;
				case 1:
					jumpIntent.setClass(this, AppStoreActivity.class);
					scheduleJump();
					break;
				case 2:
					// Copies the incoming intent so its extras also reach SearchActivity.
					jumpIntent = (Intent) intent.clone();
					jumpIntent.setClass(this, SearchActivity.class);
					scheduleJump();
					break;
				case 3:
					jumpIntent.setClass(this, com.yz.tv.appstore.manage.ManageActivity.class);
					startActivity(this.jumpIntent);
					intent.removeExtra("index");
					break;
				case 4:
					jumpIntent.setClass(this, com.yz.tv.appstore.manage.ManageActivity.class);
					startActivity(this.jumpIntent);
					intent.removeExtra("index");
					break;
				default:
					if(!NetworkManager.getInstance().isConnected()){
		                ASApplication.getInstance().checkNetwork(true, false);
		                pendingNetworkLoad = true;
		            } else {
		                loadData();
		            }
					break;
				}
                return;
            } 
        } 
        // No index extra: show the network check and defer the load to onNetworkChanged, or start
        // timing and load now.
        if(!NetworkManager.getInstance().isConnected()){
            ASApplication.getInstance().checkNetwork(true, false);
            pendingNetworkLoad = true;
        } else {
            startTime = System.currentTimeMillis();
            loadData();
        }
    }
}
