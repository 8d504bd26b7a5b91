/*
 * Shows installed apps in a focusable grid, filtered by the "appType" extra ("all", "game", "app",
 * "education" or "other"). requestData works out the filter and then, on a background thread,
 * joins the installed apps from InstalledAppList with store records from AppNameHolderTable. It
 * posts the result to the main thread, where refreshList swaps in appItems and shows either the
 * grid or an empty view. Clicking an item records an open event and launches the app. The activity
 * listens to AppStatusHandler and reloads the list whenever an app is installed or uninstalled. It
 * reports a page view after each refresh and on restart.
 */
package com.yz.tv.appstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yz.tv.app.widget.FocusedBasePositionManager.FocusParams;
import com.yz.tv.app.widget.FocusedGridView;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.data.InstalledAppList;
import com.yz.tv.appstore.db.AppNameHolderTable;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.status.StatusListener;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.system.PackageUtil;
import com.yz.tv.appstore.vo.AppDetail;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.database.Record;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

public class InstallListActivity extends ASBaseActivity implements StatusListener {

    /**
     * appType comes from the intent and picks the filter; catName is read only for "other", and
     * catCode is filled in by requestData.
     */
    String catName = null, appType, catCode;
    /**
     * allApps is set only for "all"; isGame chooses between game and app records when no category
     * code is set.
     */
    boolean allApps = false, isGame;//true:game
    private int gridPadding;
    /**
     * Holds the "catCode" extra until requestData copies it into catCode for the "other" type.
     */
    private String initialCatCode;
    FocusedGridView appGrid;
    /**
     * Replaced as a whole on the main thread after each load; the click listener indexes into it
     * by grid position.
     */
    List<AppDetail> appItems = new ArrayList<AppDetail>();
    private View wrongView;
    int lastSelectedPosition;

    View topMask, bottomMask;
    private ProgressBar progressBar;

    /**
     * Read each time scrolling starts; while true the top mask shows and the bottom one hides,
     * otherwise the reverse.
     */
    boolean topMaskShown = true;
    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        @Override
        public final void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                // Idle leaves both masks as they were.
                case OnScrollListener.SCROLL_STATE_IDLE:

                    break;
                case OnScrollListener.SCROLL_STATE_FLING:
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

                    if (topMaskShown) {
                        topMask.setVisibility(View.VISIBLE);
                        bottomMask.setVisibility(View.INVISIBLE);
                    } else {
                        topMask.setVisibility(View.INVISIBLE);
                        bottomMask.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!initialized) {
            setContentView(R.layout.activity_applist);

            Intent intent = getIntent();
            if (intent != null) {
                appType = intent.getStringExtra("appType");
                // Category name and code are read only for "other"; the remaining types get their
                // filter in requestData.
                if (appType.equals("other")) {
                    catName = intent.getStringExtra("catName");
                    initialCatCode = intent.getStringExtra("catCode");
                }
            }

            gridPadding = getResources().getDimensionPixelSize(R.dimen.appgrid_item_vertical_padding);
            wrongView = findViewById(R.id.wrong_view);
            appGrid = (FocusedGridView) findViewById(R.id.app_grid);

            FocusParams focusParams = new FocusParams();
            focusParams.setScaleMode(0);
            focusParams.setFocusMode(0);
            focusParams.setBackground(false);
            // Offsets the focus frame around each item using the vertical item padding p from
            // resources: the top offset is p - 18 and the bottom 19 - p.
            focusParams.setManualPadding(-19, gridPadding - 18, 19, 19 - gridPadding);
            focusParams.setFrameRate(3, 4);
            focusParams.setFocusDrawable(AppResources.getDrawable(R.drawable.bg_focus));
            focusParams.setFocusShadowDrawable(AppResources.getDrawable(R.drawable.bg_focus));
            // Focused items are scaled to 110% in both directions.
            focusParams.setItemScaleValue(1.1f, 1.1f);
            appGrid.createPositionManager(focusParams);
            appGrid.setSelected(true);
            appGrid.setOnScrollListener(scrollListener);
            appGrid.setAdapter(new InstallListAdapter(this));
            appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Null fields become empty strings before being stored, because Properties,
                    // being a Hashtable, rejects null values.
                    AppDetail appDetail = appItems.get(position);
                    if (appDetail != null) {

                        Properties props = new Properties();
                        props.setProperty("packageName", appDetail.getPackageName());
                        props.setProperty("appName", appDetail.getAppName() == null ? "" : appDetail.getAppName());
                        props.setProperty("from", "InstallList");
                        props.setProperty("catCode", catCode == null ? "" : catCode);
                        props.setProperty("catName", catName == null ? "" : catName);
                        props.setProperty("appType", appType == null ? "" : appType);
                        PageStatistics.trackOpenEvent(props);

                        // Only launchable packages are started; otherwise a short "damaged" toast
                        // is shown instead.
                        if (PackageUtil.canLaunch(appDetail.getPackageName())) {
                            PackageUtil.launchApp(appDetail.getPackageName());
                        } else {
                            Toast.makeText(InstallListActivity.this, getString(R.string.app_damaged), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            appGrid.setOnItemSelectedListener(new InstallListFocusListener(this));
            topMask = findViewById(R.id.app_list_top_mask);
            bottomMask = findViewById(R.id.app_list_bottom_mask);
            progressBar = (ProgressBar) findViewById(R.id.app_list_request_progress);
            requestData();

            // Registered here and removed in onDestroy, so install and uninstall events reload the
            // list while the activity exists.
            AppStatusHandler.getInstance().addListener(this);
        }
    }

    @Override
    protected final void initTitle() {
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setTypeface(AppResources.fontTypeface);

        // An unknown appType leaves title null and hides the title view; "other" puts catName into
        // the format string.
        String title = null;
        if (appType.equals("all")) {
            title = getString(R.string.installed_list_all);
        } else if (appType.equals("game")) {
            title = getString(R.string.installed_list_game_title);
        } else if (appType.equals("education")) {
            title = getString(R.string.installed_list_education_title);
        } else if (appType.equals("app")) {
            title = getString(R.string.installed_list_app_title);
        } else if (appType.equals("other")) {
            title = String.format(getString(R.string.installed_list_other_title), catName);
        }

        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.INVISIBLE);
        }

        // The manage and search buttons of the title area are hidden on this screen, each only if
        // the layout has it.
        View v = findViewById(R.id.btn_manage);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
        v = findViewById(R.id.btn_search);
        if (v != null) {
            v.setVisibility(View.INVISIBLE);
        }
    }

    final void refreshList() {
        // An empty list shows the "no content" image in wrongView and hides the grid.
        if (appItems.size() == 0) {
            ImageView iv = (ImageView) wrongView.findViewById(R.id.wrong_tips);
            iv.setImageResource(R.drawable.list_no_content);
            wrongView.setVisibility(View.VISIBLE);

            appGrid.setVisibility(View.GONE);
        } else {
            wrongView.setVisibility(View.GONE);
            appGrid.setVisibility(View.VISIBLE);
            // Focus is requested in a later message, after the visibility change, rather than
            // during this call.
            handler.post(new Runnable() {

                @Override
                public final void run() {
                    appGrid.requestFocus();
                }
            });
            ((InstallListAdapter) appGrid.getAdapter()).notifyDataSetChanged();
        }

        // Runs for both outcomes, so the spinner hides and a page view is sent after every load.
        progressBar.setVisibility(View.GONE);
        reportPageStats();
    }

    private void requestData() {

        // Each branch sets the filter read by the worker thread; an unknown type shows the empty
        // view at once without starting a thread.
        if (appType.equals("all")) {
            allApps = true;
        } else if (appType.equals("game")) {
            isGame = true;
        } else if (appType.equals("app")) {
            isGame = false;
        } else if (appType.equals("education")) {
            // Education apps are looked up by this fixed category code through getCatStoreRecord.
            catCode = "40639";
        } else if (appType.equals("other")) {
            catCode = initialCatCode;
        } else {
            refreshList();
            return;
        }

        // Database and package queries run off the main thread; the result is handed back through
        // handler so appItems is only replaced on the main thread.
        Thread requestDataThread = new Thread(new Runnable() {

            @Override
            public final void run() {
                final List<AppDetail> requestData = new ArrayList<AppDetail>();

                // "all" keeps every launchable installed app, preferring its store record and
                // otherwise building an entry from the installed name and local icon, with empty
                // category and icon URL.
                if (allApps) {
                    Map<String, AppDetail> result = getAllStoreRecord();
                    Collection<InstalledAppInfo> list = InstalledAppList.getInstalledApps();
                    for (InstalledAppInfo appInfo : list) {
                        String pkName = appInfo.getPkName();
                        if (!PackageUtil.canLaunch(pkName)) {
                            continue;
                        }
                        if (result.containsKey(pkName)) {
                            AppDetail appDetail = result.get(pkName);
                            requestData.add(appDetail);
                        } else {
                            AppDetail appObj = new AppDetail(pkName);
                            appObj.setAppName(appInfo.getName());
                            appObj.setCatCode("");
                            appObj.setCatName("");
                            appObj.setIconUrl("");
                            appObj.setIcon(AppResources.getApkIcon(pkName));
                            requestData.add(appObj);
                        }
                    }
                } else {
                    // A category code (education or other) filters by category, otherwise the game
                    // flag decides; only installed packages that have a store record are kept, and
                    // launchability is not checked on this path.
                    Map<String, AppDetail> result = catCode != null ? getCatStoreRecord() : getStoredRecord();
                    // Keying by package name leaves one entry per package even if the installed
                    // list repeats a package.
                    Map<String, InstalledAppInfo> labelInfoMap = new HashMap<String, InstalledAppInfo>();
                    Collection<InstalledAppInfo> list = InstalledAppList.getInstalledApps();
                    for (InstalledAppInfo appInfo : list) {
                        String pkName = appInfo.getPkName();
                        labelInfoMap.put(pkName, appInfo);
                    }
                    Set<Entry<String, InstalledAppInfo>> labelInfoSet = labelInfoMap.entrySet();
                    for (Entry<String, InstalledAppInfo> entry : labelInfoSet) {
                        String packName = entry.getKey();
                        AppDetail appDetail = result.get(packName);
                        if (appDetail != null) {
                            requestData.add(appDetail);
                        }
                    }
                }
                handler.post(new Runnable() {

                    @Override
                    public final void run() {
                        // The list is swapped on the main thread just before refreshList shows it.
                        appItems = requestData;
                        refreshList();
                    }
                });
            }
        });
        requestDataThread.start();
    }

    /**
     * Sends a page view with category and type, using empty strings for null fields since
     * Properties does not accept null values.
     */
    private void reportPageStats() {
        Properties props = new Properties();
        props.setProperty("catCode", catCode == null ? "" : catCode);
        props.setProperty("catName", catName == null ? "" : catName);
        props.setProperty("appType", appType == null ? "" : appType);
        PageStatistics.trackPageView(this, props);
    }

    /**
     * Maps package name to store record over the whole table; null category, name and icon URL
     * columns become empty strings, and a later record for the same package replaces an earlier
     * one.
     */
    private Map<String, AppDetail> getAllStoreRecord() {
        Map<String, AppDetail> map = new HashMap<String, AppDetail>();
        List<Record> records = AppNameHolderTable.listAll();
        if (records.size() != 0) {
            for (Record record : records) {
                AppDetail app = new AppDetail((String) record.getValue("packagename"));
                app.setAppName((String) record.getValue("appName"));
                Object catCode = record.getValue("catCode");
                Object catName = record.getValue("catName");
                Object iconUrl = record.getValue("iconUrl");
                app.setCatCode(catCode == null ? "" : (String) catCode);
                app.setCatName(catName == null ? "" : (String) catName);
                app.setIconUrl(iconUrl == null ? "" : (String) iconUrl);
                map.put(app.getPackageName(), app);
            }
        }
        return map;
    }

    /**
     * Unlike getAllStoreRecord, this keeps null column values as null.
     */
    private Map<String, AppDetail> getCatStoreRecord() {
        Map<String, AppDetail> map = new HashMap<String, AppDetail>();
        // Queries only the records whose category matches the current catCode.
        List<Record> records = AppNameHolderTable.listByCategory(catCode);
        if (records.size() != 0) {
            for (Record record : records) {
                AppDetail app = new AppDetail((String) record.getValue("packagename"));
                app.setAppName((String) record.getValue("appName"));
                app.setCatCode((String) record.getValue("catCode"));
                app.setCatName((String) record.getValue("catName"));
                app.setIconUrl((String) record.getValue("iconUrl"));
                map.put(app.getPackageName(), app);
            }
        }
        return map;
    }
    
    private Map<String, AppDetail> getStoredRecord() {
        Map<String, AppDetail> map = new HashMap<String, AppDetail>();
        // Filters by isGame; unlike the other two loaders, a null result is accepted and gives an
        // empty map.
        List<Record> records = AppNameHolderTable.listByGame(isGame);
        if (records != null && records.size() != 0) {
            for (Record record : records) {
                AppDetail app = new AppDetail((String) record.getValue("packagename"));
                app.setAppName((String) record.getValue("appName"));
                app.setCatCode((String) record.getValue("catCode"));
                app.setCatName((String) record.getValue("catName"));
                app.setIconUrl((String) record.getValue("iconUrl"));
                map.put(app.getPackageName(), app);
            }
        }
        return map;
    }

    @Override
    public final void onStatusChanged(StatusEvent event) {
        // Only installs and successful uninstalls reload; other status changes are ignored.
        if ((event.getStatus() == AppStatus.INSTALLED) || (event.getStatus() == AppStatus.UNINSTALL_SUCCEED)) {
            requestData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStatusHandler.getInstance().removeListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reports a fresh page view when the user returns to this screen, since otherwise a view
        // is only sent after a list refresh.
        reportPageStats();
    }
}
