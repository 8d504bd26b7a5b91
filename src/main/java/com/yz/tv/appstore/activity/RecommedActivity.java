/*
 * Builds the home screen from a home-page response that PreloadManager already holds. If one is
 * available, it loads the response's background image and lays out its item list through
 * ListPositionAdapter in the focus-managed PlayersRelativeLayout, then takes focus. Otherwise it
 * hides that layout and shows the error view. Setup in onCreate runs only while the inherited
 * initialized flag is false. Clicks on focused item frames reach the adapter by their position,
 * and preloadTask, when run, requests "app" and "game" data with this activity as the callback.
 */
package com.yz.tv.appstore.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yz.tv.app.widget.FocusedBasePositionManager.FocusParams;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.position.ListPositionAdapter;
import com.yz.tv.appstore.data.PreloadCallback;
import com.yz.tv.appstore.data.PreloadManager;
import com.yz.tv.appstore.data.PreloadState;
import com.yz.tv.appstore.net.BaseResponse;
import com.yz.tv.appstore.net.ResponseWrapper;
import com.yz.tv.appstore.net.category.SecCatPageResponse;
import com.yz.tv.appstore.net.RequestFactory;
import com.yz.tv.appstore.net.home.HomePageRequest;
import com.yz.tv.appstore.net.home.HomePageResponse;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.assets.ImageLoaderHelper;
import com.yz.tv.appstore.widget.BaseFocusedFrameLayout;
import com.yz.tv.appstore.widget.PlayersRelativeLayout;
import com.yz.tv.util.StringUtils;

public class RecommedActivity extends ASBaseActivity implements PreloadCallback {

	protected static int maxCount = 50;
	protected static int defaultIndex = 0;

	PlayersRelativeLayout playersLayout;
	ListPositionAdapter adapter;
	HomePageResponse recommendData;

	protected static int frameRateSlow = 2;
	protected static int frameRateFast = 2;

	private ImageView backgroundView;

	// 预加载 app 与 game 数据
	Runnable preloadTask = new Runnable() {
		@Override
		public void run() {
			PreloadManager.preloadData(RequestFactory.createRequest("app"), new TypeToken<ResponseWrapper<SecCatPageResponse>>() {}.getType(), RecommedActivity.this);
			PreloadManager.preloadData(RequestFactory.createRequest("game"), new TypeToken<ResponseWrapper<SecCatPageResponse>>() {}.getType(), RecommedActivity.this);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!initialized) {
			setContentView(R.layout.activity_home);

			// Resets the shared static page-tracking fields each time the home screen is built.
			PageStatistics.currentPage = null;
			PageStatistics.lastPage = null;

			playersLayout = (PlayersRelativeLayout) findViewById(R.id.content_view);

			FocusParams params = new FocusParams();
			params.setScaleMode(0);
			params.setFocusMode(0);
			params.setItemScaleValue(1.1f, 1.1f);
			params.setBackground(false);
			params.setManualPadding(-19, -19, 19, 19);
			params.setFrameRate(frameRateFast, frameRateSlow);
			params.setFocusDrawable(AppResources.getDrawable(R.drawable.bg_focus));
			params.setFocusShadowDrawable(AppResources.getDrawable(R.drawable.bg_focus));
			playersLayout.createPositionManager(params);
			playersLayout.setHorizontalMode(3);
			playersLayout.setAutoSearchFocus(false);

			backgroundView = (ImageView) findViewById(R.id.home_background);
			backgroundView.setImageResource(R.drawable.default_bg);

			BaseResponse response = PreloadManager.getPreloadedData(new HomePageRequest());
			// Only a HomePageResponse is used; anything else, including no preloaded data, falls
			// through to the error view.
			if (response != null && response instanceof HomePageResponse) {
				recommendData = (HomePageResponse) response;
				String url = recommendData.getBackground();
				if (url != null && !StringUtils.isEmpty(url)) {
					// The background is cached on disk but not in memory, and a failed load shows
					// default_bg, the same image already set above.
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheInMemory(false)
							.showImageOnFail(R.drawable.default_bg)
							.imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true).build();
					ImageLoaderHelper.displayImage(url, backgroundView, options);
				}

				adapter = new ListPositionAdapter(playersLayout,
						recommendData.getDataList());
				adapter.buildChildViews();

				// Gives the item layout focus so remote-key navigation starts on the recommended
				// items.
				playersLayout.requestFocus();
			} else {
				playersLayout.setVisibility(View.GONE);
				View wrongView = findViewById(R.id.wrong_view);
				wrongView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onStateChanged(PreloadState state) {

	}

	@Override
	protected void initTitle() {
		View title = findViewById(R.id.title);
		if (title != null) {
			title.setVisibility(View.INVISIBLE);
		}
		// The title view is hidden on this screen, but updateCount still runs.
		updateCount();
	}

	protected void onPause() {
		super.onPause();
	}
	
	protected void onResume() {
		super.onResume();
	}
	
	public void onViewClick(View view) {
		Log.d("yanzhi", "home.onViewClick  ... ");
		if (view instanceof BaseFocusedFrameLayout) {
			// viewPosition selects which recommended item was clicked; clicks on any other kind of
			// view are ignored.
			int position = ((BaseFocusedFrameLayout) view).viewPosition;
			adapter.handleViewClick(position, this);
		} 
	}
}
