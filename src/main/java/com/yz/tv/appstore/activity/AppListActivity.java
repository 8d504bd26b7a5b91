/*
 * Shows one category's apps in a focus-scaled grid and pages more in as the user nears the end. A
 * request for the next 100-item page starts from startLoad on the first resume, from loadMore when
 * scrolling comes within about three rows of the end, or from startLoad when the network returns
 * and loadOnNetwork is set. loadLock blocks a second request, and loadDataDone or loadError
 * release it and switch between the grid, the no-content view and the error view. Install and
 * download events from AppStatusHandler repaint only cells on screen, and the selection direction
 * picks which edge mask shows while scrolling.
 */
package com.yz.tv.appstore.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.taobao.statistic.ControlType;
import com.yz.tv.app.widget.FocusedBasePositionManager;
import com.yz.tv.app.widget.FocusedGridView;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.detail.AppDetailActivity;
import com.yz.tv.appstore.net.RequestFactory;
import com.yz.tv.appstore.net.catapp.CatAppItem;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.status.StatusListener;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.widget.ItemUpdateProgressBar;
import com.yz.tv.network.NetworkType;
import com.yz.tv.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

public class AppListActivity extends ASBaseActivity implements StatusListener {

    FocusedGridView appGrid;
    View wrongView;
    View topMask;
    View bottomMask;
    ProgressBar requestProgress;
    ItemUpdateProgressBar updateProgressBar;
    Handler uiHandler;

    int progressStep;
    private int itemPadding;
    private DisplayImageOptions imageOptions;
    private AppListAdapter adapter;

    boolean loadOnNetwork = false;
    private boolean firstResume = true;
    boolean loadingMore = false;
    int totalCount;
    int currentPosition;
    String catCode;
    String catName;

    /**
     * Synchronized wrapper, so each single list call is atomic; paging reads its size to choose
     * the next page number.
     */
    List<CatAppItem> appItems = Collections.synchronizedList(new ArrayList<CatAppItem>());
    /**
     * Held from the moment a page request is sent until loadDataDone or loadError; isLocked is the
     * only busy check used.
     */
    ReentrantLock loadLock = new ReentrantLock();

    /**
     * Set by the selection listener: true when the new selection has a smaller id than the
     * previous one.
     */
    boolean scrollDirectionUp = true;
    /**
     * The last selected position, kept by the top-level AppListFocusListener.
     */
    int lastSelectedPosition;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        private boolean initialScroll = true;

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {

            // Counts whole rows left below the last visible cell. With 100 loaded, last visible 79
            // and 6 columns, (100-1-79)/6 = 3, so the next page is asked for; at 75 it is 24/6 = 4
            // and nothing happens.
            int loadCount = appGrid.getAdapter().getCount();

            int lastPos = view.getLastVisiblePosition();

            int distancePos = (loadCount - 1 - lastPos);
            int distance = distancePos / appGrid.getNumColumns();
            if (distance <= 3) {
                loadMore();
            }
            if (initialScroll) {
                initialScroll = false;
            }
        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {

            // The mask is shown on the side the selection is moving toward, and idle leaves the
            // masks as they are.
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    if (scrollDirectionUp) {
                        topMask.setVisibility(View.VISIBLE);
                        bottomMask.setVisibility(View.INVISIBLE);
                    } else {
                        topMask.setVisibility(View.INVISIBLE);
                        bottomMask.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Maps an app state onto one grid cell: tag_status is the badge, and the app_name view, an
     * ItemUpdateProgressBar, serves as both name and progress bar. Download states show the
     * progress value, installing plays the bar's animation, update-pending and installed show
     * their badge and reset the bar, and any other state hides the badge. progress is read only
     * for the download states.
     */
    static void updateItemStatus(AppStatus status, View itemView, int progress) {
        ImageView view = (ImageView) itemView.findViewById(R.id.tag_status);
        ItemUpdateProgressBar updateBar = (ItemUpdateProgressBar) itemView.findViewById(R.id.app_name);
        switch (status) {
            case INSTALLING: {
                updateBar.startAnimation();
                view.setVisibility(View.INVISIBLE);
                break;
            }
            case DOWNLOAD_START:
            case DOWNLOAD_PROGRESS: {
                updateBar.showProgress();
                updateBar.setProgress(progress);
                view.setVisibility(View.INVISIBLE);
                break;
            }
            case WAIT_UPDATE:
                view.setImageResource(R.drawable.item_status_update);
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                updateBar.reset();
                break;
            case INSTALLED:
                view.setImageResource(R.drawable.item_satatus_installed);
                if (view.getVisibility() != View.VISIBLE) {
                    view.setVisibility(View.VISIBLE);
                }
                updateBar.reset();
                break;
            default:
                if (view.getVisibility() == View.VISIBLE) {
                    view.setVisibility(View.INVISIBLE);
                }
                updateBar.reset();
        }
    }

    /**
     * 加载下一页数据
     */
    void loadMore() {
        // Skipped while a request is pending; the lock is taken only when a page is asked for.
        if (!loadLock.isLocked()) {
            int currentCount = appItems.size();
            // Nothing is requested once totalCount items are loaded, so a total of zero never
            // pages.
            if (currentCount < totalCount) {
                loadLock.lock();
                // Pages hold 100 items: 0 loaded asks for page 1, 100 for page 2, 250 for page 3.
                int pageNo = currentCount / 100 + 1;
                RequestLoader.request(RequestFactory.createListRequest(catCode, pageNo),
                        new AppListCallback(this), true);
            }
        }
    }

    /**
     * Serves the first page and network retries. Unlike loadMore it ignores totalCount, and it
     * hides the error view and shows the spinner before sending.
     */
    private void startLoad() {
        if (!loadLock.isLocked()) {
            wrongView.setVisibility(View.GONE);
            requestProgress.setVisibility(View.VISIBLE);
            loadLock.lock();
            int currentCount = appItems.size();
            int pageNo = currentCount / 100 + 1;
            RequestLoader.request(RequestFactory.createListRequest(catCode, pageNo),
                    new AppListCallback(this), true);
        }
    }

    /**
     * Shows the loading progress on the footer bar captured by AppListAdapter and starts stepping it.
     */
    void updateFooterView() {
        // Restarts the count at 0; ProgressStepTask then adds one every 200 ms.
        progressStep = 0;
        updateProgressBar.showProgress();
        postProgressStep();
    }

    void postProgressStep() {
        uiHandler.postDelayed(new ProgressStepTask(this), 200L);
    }

    /**
     * 数据加载完成，刷新列表或显示无内容提示
     */
    void loadDataDone() {
        // The lock is freed first, whatever the result, so a later scroll can request again.
        if (loadLock.isLocked()) {
            loadLock.unlock();
        }
        if (appItems.size() == 0) {
            ((ImageView) wrongView.findViewById(R.id.wrong_tips)).setImageResource(R.drawable.list_no_content);
            wrongView.setVisibility(View.VISIBLE);
            appGrid.setVisibility(View.GONE);
        } else {
            wrongView.setVisibility(View.GONE);
            appGrid.setVisibility(View.VISIBLE);
            // Posted rather than called directly, so the focus request runs after this method
            // returns and the grid has been made visible.
            uiHandler.post(new GridFocusTask(this));
            ((AppListAdapter) appGrid.getAdapter()).notifyDataSetChanged();
        }
        // The spinner is hidden for both the empty and the non-empty outcome.
        requestProgress.setVisibility(View.GONE);
    }

    /**
     * 数据加载失败，显示错误提示
     */
    void loadError() {
        // Releases the lock just as loadDataDone does, so a retry through startLoad is not
        // blocked.
        if (loadLock.isLocked()) {
            loadLock.unlock();
        }
        ((ImageView) wrongView.findViewById(R.id.wrong_tips)).setImageResource(R.drawable.load_error);
        wrongView.setVisibility(View.VISIBLE);
        appGrid.setVisibility(View.GONE);
        requestProgress.setVisibility(View.GONE);
    }

    @Override
    protected final void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setTypeface(AppResources.fontTypeface);
        // catName is never null after onCreate, so an empty name hides the title while keeping its
        // space.
        if (!StringUtils.isEmpty(catName)) {
            title.setText(catName);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onStatusChanged(StatusEvent event) {
        String pkName = event.getApp().getPkName();
        AppStatus statusEnum = event.getStatus();
        // Events for apps not in this list give a negative position and are ignored.
        int position = adapter.getPosition(pkName);
        if (position >= 0) {
            // Turns an adapter position into a child index: position 14 with first visible 12 is
            // child 2. A cell that is off screen gives null and is skipped.
            View itemView = appGrid.getChildAt(position - appGrid.getFirstVisiblePosition());
            if (itemView != null) {
                updateItemStatus(statusEnum, itemView, event.getProgress());
            }
        }
    }

    @Override
    public final void onNetworkChanged(boolean enabled, NetworkType previous,
                                       NetworkType current) {

        // Retries only when loadOnNetwork has been set; it starts out false.
        if (enabled && loadOnNetwork) {
            startLoad();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When initialized is already true, all of the setup below is skipped.
        if (initialized) {
            return;
        }
        setContentView(R.layout.activity_applist);

        Intent intent = getIntent();
        catCode = intent.getStringExtra("catCode");
        // Missing extras become empty strings, because Properties.setProperty in onResume rejects
        // null values.
        if (catCode == null)
            catCode = "";
        catName = intent.getStringExtra("catName");
        if (catName == null)
            catName = "";

        Resources resources = getResources();
        itemPadding = resources.getDimensionPixelSize(R.dimen.appgrid_item_vertical_padding);

        wrongView = findViewById(R.id.wrong_view);
        appGrid = (FocusedGridView) findViewById(R.id.app_grid);
        FocusedBasePositionManager.FocusParams params = new FocusedBasePositionManager.FocusParams();
        params.setScaleMode(0);
        params.setFocusMode(0);
        params.setBackground(false);
        // The focus frame offsets depend on the item padding: with a padding of 20 px this gives
        // (-19, 2, 19, -1).
        params.setManualPadding(-19, itemPadding - 18, 19, 19 - itemPadding);
        params.setFrameRate(3, 2);
        params.setFocusDrawable(AppResources.getDrawable(R.drawable.bg_focus));
        params.setFocusShadowDrawable(AppResources.getDrawable(R.drawable.bg_focus));
        params.setItemScaleValue(1.1F, 1.1F);
        appGrid.createPositionManager(params);
        appGrid.setSelected(true);
        adapter = new AppListAdapter(this);
        appGrid.setAdapter(adapter);
        appGrid.setOnItemSelectedListener(new AppListFocusListener());
        appGrid.setOnScrollListener(scrollListener);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CatAppItem appItem = appItems.get(position);
                if (appItem != null) {
                    Intent intent = new Intent(AppListActivity.this, AppDetailActivity.class);
                    intent.putExtra("appId", appItem.getAppId());
                    intent.putExtra("catCode", catCode);
                    intent.putExtra("catName", catName);
                    startActivity(intent);

                    // Names pass through StringUtils.encode with UTF-8 before going into the
                    // comma-separated statistics string, while catCode and the package identity
                    // are added as they are.
                    String args = "CATCODE=" + catCode + "," + "CATNAME="
                            + StringUtils.encode(catName, "UTF-8") + "," + "ITEMNAME="
                            + StringUtils.encode(appItem.getName(), "UTF-8") + "," + "PACKAGENAME="
                            + appItem.getUniqIdentity();
                    PageStatistics.trackEventWithFrom(ControlType.Button, "OPEN_DETAIL", args);
                }
            }
        });
        topMask = findViewById(R.id.app_list_top_mask);
        bottomMask = findViewById(R.id.app_list_bottom_mask);

        requestProgress = (ProgressBar) findViewById(R.id.app_list_request_progress);

        imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true)
                .cacheOnDisk(true).showImageForEmptyUri(R.drawable.ic_default_box).showImageOnFail(R.drawable.ic_default_box)
                .build();

        uiHandler = new Handler();

        // Registered here and removed in onDestroy, so status events match the activity's
        // lifetime.
        AppStatusHandler.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        AppStatusHandler.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume loads, so returning from a detail page keeps the list already
        // loaded; the page view is tracked on every resume.
        if (firstResume) {
            startLoad();
            firstResume = false;
        }

        Properties properties = new Properties();
        properties.setProperty("CATCODE", catCode);
        properties.setProperty("CATNAME", catName);
        PageStatistics.trackPageView(this, properties);
    }

    /**
     * Tracks selection by item id to know which way the user moved, and raises the selected cell.
     */
    private final class AppListFocusListener implements AdapterView.OnItemSelectedListener {

        long oldSelectId = -1L;

        @Override
        public final void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {

            // Repeated reports for the same id are ignored, so the direction stays as it was.
            if (id == oldSelectId) {
                return;
            }

            // oldSelectId starts at -1, so the first selection of an item with a non-negative id
            // counts as moving down.
            scrollDirectionUp = id < oldSelectId;
            oldSelectId = id;

            CatAppItem catAppItem = (CatAppItem) itemView.getTag();
            if (catAppItem != null) {
                // bringToFront lets the scaled focused cell draw over its neighbours before its
                // description panel is revealed.
                itemView.bringToFront();
                View view = itemView.findViewById(R.id.desc_container);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public final void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
