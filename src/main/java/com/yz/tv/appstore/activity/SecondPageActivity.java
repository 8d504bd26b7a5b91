/*
 * Base for second-level category pages; each subclass supplies only a page id and a title.
 * onCreate builds the focus-managed content layout once. On the first resume the page is requested
 * by its id while a loading indicator shows. showContent or showLoadError then switch between the
 * content view and the error view. showContent passes the data to onMessage, which builds the
 * child views through a CategoryPositionAdapter and loads an optional background image. Clicks are
 * routed back to that adapter by view position.
 */
package com.yz.tv.appstore.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yz.tv.app.widget.FocusedBasePositionManager;
import com.yz.tv.app.widget.FocusedRelativeLayout;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.assets.ImageLoaderHelper;
import com.yz.tv.appstore.net.RequestFactory;
import com.yz.tv.appstore.net.category.SecCatPageResponse;
import com.yz.tv.appstore.position.CategoryPositionAdapter;
import com.yz.tv.appstore.data.PreloadCallback;
import com.yz.tv.appstore.data.PreloadState;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.widget.BaseFocusedFrameLayout;
import com.yz.tv.network.NetworkType;
import com.yz.tv.util.StringUtils;

import java.util.Properties;

/**
 *  二级页面Activity基类
 */
public abstract class SecondPageActivity extends ASBaseActivity implements PreloadCallback {

    private CategoryPositionAdapter detailManager;
    
    // 默认布局的参数控制，左偏移，右偏移，帧数控制
    protected static int rightOffset = 50;
    /**
     * These static values are shared by every subclass. They are read only when onCreate builds
     * the layout, so changing them affects pages created afterwards.
     */
    protected static int leftOffset = 0;
    protected static int frameRateMax = 2;
    protected static int frameRateMin = 2;
    
    private ImageView centerBackground;
    /**
     * Set only when the background image load completes with a usable bitmap, and recycled in
     * onDestroy.
     */
    Bitmap backgroundBitmap;
    View wrongView;
    FocusedRelativeLayout contentView;
    
    /**
     * When true and the network becomes active, onNetworkChanged requests the page again.
     */
    boolean dataPending = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup is skipped when the base class reports it is already initialized, so the views and
        // the focus manager are built once.
        if (!initialized) {
            setContentView(R.layout.activity_center);
            wrongView = findViewById(R.id.wrong_view);
            contentView = (FocusedRelativeLayout) findViewById(R.id.content_view);
            // Focused items scale to 1.1 in both axes. The focus frame extends 19 pixels past each
            // edge, with negative left and top values and positive right and bottom values. The
            // frame rate range comes from the shared statics, 2 to 2 by default.
            FocusedBasePositionManager.FocusParams params = new FocusedBasePositionManager.FocusParams();
            params.setScaleMode(0);
            params.setFocusMode(0);
            params.setItemScaleValue(1.1f, 1.1f);
            params.setBackground(false);
            params.setManualPadding(-19, -19, 19, 19);
            params.setFrameRate(frameRateMin, frameRateMax);
            params.setFocusDrawable(AppResources.getDrawable(R.drawable.bg_focus));
            params.setFocusShadowDrawable(AppResources.getDrawable(R.drawable.bg_focus));
            contentView.createPositionManager(params);
            
            contentView.setViewRight(rightOffset);
            contentView.setViewLeft(leftOffset);
            contentView.setHorizontalMode(3);
            contentView.setAutoSearchFocus(true);
            centerBackground = (ImageView) findViewById(R.id.center_background);
            // The default background stays until onMessage loads a page-specific one.
            centerBackground.setImageResource(R.drawable.default_bg);
        }
    }
    
    /**
     * 返回页面ID,需子类实现
     */
    protected abstract String getPageId();
    
    /**
     * 返回界面Title，需子类实现
     */
    protected abstract String getPageTitle();
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }

    private boolean firstResume = true;
    @Override
    protected void onResume() {
        super.onResume();
        // Data is requested only on the first resume, so returning from another screen keeps the
        // built page. The page view is tracked on every resume.
        if(firstResume) {
            loadData();
            firstResume = false;
        }
        PageStatistics.trackPageView(this, new Properties());
    }

    /**
     * 数据加载失败，显示错误界面
     */
    void showLoadError() {
        hideLoading();
        contentView.setVisibility(View.GONE);
        wrongView.setVisibility(View.VISIBLE);
    }

    /**
     * 数据加载成功，显示正文
     */
    void showContent(Object data) {
        hideLoading();
        contentView.setVisibility(View.VISIBLE);
        // Visibility flips before onMessage builds the child views from the data.
        wrongView.setVisibility(View.GONE);
        onMessage(data);
    }
    
    private void loadData() {
        showLoading();
        // Both content and error views are hidden, so only the loading indicator shows while the
        // request runs.
        wrongView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        RequestLoader.request(RequestFactory.createRequest(getPageId()), new SecondPageCallback(this), true);
    }

    @Override
    protected final void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.title);
        if (titleText != null) {
            titleText.setTypeface(AppResources.fontTypeface);
            titleText.setText(getPageTitle());
            titleText.setVisibility(View.VISIBLE);
        }
        // updateCount runs even when the layout has no title view.
        updateCount();
    }

    @Override
    protected final void onMessage(Object data) {
        // Any other payload type is ignored.
        if(data instanceof SecCatPageResponse) {
            SecCatPageResponse response = (SecCatPageResponse) data;
            // A new position adapter replaces any earlier one, and onViewClicked routes clicks to
            // it.
            detailManager = new CategoryPositionAdapter(contentView, response);
            detailManager.buildChildViews();
            contentView.requestFocus();
            String backgroundUrl = response.getBackground();
            if(backgroundUrl != null && !StringUtils.isEmpty(backgroundUrl)) {
                // The background is not cached in memory but is cached on disk. It is scaled
                // exactly to the view, and default_bg shows if loading fails.
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(false);
                DisplayImageOptions options = builder.imageScaleType(ImageScaleType.EXACTLY).showImageOnFail(R.drawable.default_bg).cacheOnDisk(true).build();
                ImageLoaderHelper.displayImageWithListener(backgroundUrl, centerBackground, options, new ImageLoadingListener() {
                    
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        
                    }
                    
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        
                    }
                    
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if(loadedImage != null && !loadedImage.isRecycled()) {
                            // Only a usable bitmap is kept, so onDestroy recycles the image that
                            // is now shown as the background.
                            backgroundBitmap = loadedImage;
                        }
                    }
                    
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        
                    }
                });
            }
        }
    }

    @Override
    public final void onStateChanged(PreloadState state) {
        
    }

    @Override
    public final void onNetworkChanged(boolean isActive, NetworkType previous, NetworkType current) {
        // Reloads only when data is pending and the new network state is active; any other network
        // change does nothing.
        if(dataPending && isActive) {
            loadData();
        }
    }

    public void onViewClicked(View view) {
        if(view instanceof BaseFocusedFrameLayout) {
            Log.d("tvdebug", "onViewClicked  position = " + ((BaseFocusedFrameLayout)view).viewPosition);
            // detailManager exists only after onMessage has handled a SecCatPageResponse.
            // viewPosition tells it which cell was clicked.
            detailManager.handleViewClick(((BaseFocusedFrameLayout)view).viewPosition, this);
        }
    }
    
}
