/*
 * Base for the store's screens, tying each activity into the shared update-count registry, network
 * registry, current-activity slot and page tracking. Network listening and the current-activity
 * slot are set on resume, and the slot is cleared on pause, but both listeners are removed only in
 * onDestroy. Subclasses supply initTitle, which runs on every start, and may override onMessage
 * for handler messages and onNetworkChanged for connectivity. updateCount registers for later
 * counts and pushes the present pending-update total through onUpdateCount to the badge.
 */
package com.yz.tv.appstore.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.taobao.statistic.ActionTracker;
import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.manage.ManageActivity;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.status.UpdateCountListener;
import com.yz.tv.appstore.status.UpdateInfoManager;
import com.yz.tv.appstore.widget.LoadingDialog;
import com.yz.tv.appstore.widget.NumberIndicator;
import com.yz.tv.network.NetworkType;
import com.yz.tv.network.NetworkListener;
import com.yz.tv.network.NetworkManager;

public abstract class ASBaseActivity extends Activity implements UpdateCountListener, NetworkListener {
	private LoadingDialog loadingDialog;
	protected boolean initialized = false;
	
	/**
	 * Only messages whose what equals 2 reach onMessage, carrying msg.obj; any other code is
	 * dropped.
	 */
	Handler handler = new Handler(){
		@Override
		public final void handleMessage(Message msg) {
			switch ( msg.what ){
			case 2 :
				onMessage(msg.obj);
				break;
			default:
				break;
			}
		}
	};
	
	protected abstract void initTitle();

	/**
	 * 更新统计数
	 */
	@Override
	public final void onUpdateCount(int count) {
		// The badge is optional: a layout without update_count_indicator makes this a no-op, and a
		// count of zero or less hides it while keeping its space.
		NumberIndicator indicator = (NumberIndicator)findViewById(R.id.update_count_indicator);
		if(indicator!=null){
			indicator.setValue(count);
			if(count>0){
				indicator.setVisibility(View.VISIBLE);
				indicator.show();
			}else{
				indicator.setVisibility(View.INVISIBLE);
				indicator.hide();
			}
		}
	}
	
	/**
	 * 处理 handler 收到的消息
	 */
	protected void onMessage(Object obj) {}
	
	@Override
	public void onNetworkChanged(boolean enabled, NetworkType previous, NetworkType current) {}
	
	protected final void showLoading(){
		if(loadingDialog==null){
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}
	
	protected final void hideLoading(){
		if(loadingDialog!=null){
			loadingDialog.hide();
		}
	}

	/**
	 * 更新统计数
	 */
	protected final void updateCount() {
		UpdateInfoManager mgr = UpdateInfoManager.getInstance();
		mgr.addListener(this);
		// Pushes the current size right away so the badge is correct before the manager reports
		// any change.
		int count = mgr.getWaitUpdateAppSet().size();
		onUpdateCount(count);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ASApplication.onActivityBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops both managers from calling back into a destroyed activity; the
		// dialog is dismissed rather than hidden so its window is released.
		UpdateInfoManager.getInstance().removeListener(this);
		NetworkManager.getInstance().removeListener(this);
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// Clearing the slot before super means a paused screen is no longer reported as the
		// current activity.
		ASApplication.getInstance().setCurrentActivity(null);
		super.onPause();
		ActionTracker.trackPage(PageStatistics.getPageName(this));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		NetworkManager.getInstance().addListener(this);
		ASApplication.getInstance().setCurrentActivity(this);
		super.onResume();
		String name = PageStatistics.getPageName(this);
		ActionTracker.trackPair(name, name);
	}

	@Override
	protected void onStart() {
		// initTitle runs before super.onStart on every start, so a subclass must have its views in
		// place from onCreate.
		initTitle();
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * 启动管理界面
	 */
	public void startManage(View btn){
		Intent intent = new Intent(this, ManageActivity.class);
		intent.addCategory(Intent.ACTION_VIEW);
		startActivity(intent);
	}
	
	/**
	 * 启动搜索界面
	 */
	public void startSearch(View btn){
		Intent intent = new Intent(this, SearchActivity.class);
		intent.addCategory(Intent.ACTION_VIEW);
		startActivity(intent);
	}
}
