/*
 * Shows a full-screen list of managed apps in a dialog, fills it once a background task reports
 * the list, then keeps rows current from status and update-count events. Data arrives through
 * onListReady, which stores it and posts a delayed message. The handler then copies it into the
 * shared ManageList, marks system apps, and shows either the list or an empty view. The adapter
 * reads the same ManageList and updateCount, putting a header row first whenever updateCount is
 * positive. Listeners are registered in show and removed in cancel and dismiss, and a test mode
 * scripts fake install and download events through the same handler with ProgressTicker.
 */
package com.yz.tv.appstore.manage;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.position.ListResultCallback;
import com.yz.tv.appstore.position.ManageAppListTask;
import com.yz.tv.appstore.position.ManageList;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.status.InstalledAppCache;
import com.yz.tv.appstore.status.StatusEvent;
import com.yz.tv.appstore.status.StatusListener;
import com.yz.tv.appstore.status.UpdateCountListener;
import com.yz.tv.appstore.status.UpdateInfoManager;
import com.yz.tv.appstore.vo.AppDisplayInfo;
import com.yz.tv.appstore.vo.AppDownloadInfo;
import com.yz.tv.appstore.vo.AppInfo;
import com.yz.tv.appstore.vo.InstalledAppInfo;
import com.yz.tv.appstore.widget.ManagerAppListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ManageDialog extends Dialog implements
        ListResultCallback, StatusListener, UpdateCountListener
{
    private final String TAG = "ManageDialog";
    Context context;
    ManageList appList = new ManageList();
    ProgressBar progressBar;
    private View noDataView;
    private ManagerAppListView appListView;
    ManagerAppListItem selectedItem;
    ///////////////////////////// TEST START
    /**
     * 是否启用测试模式
     */
    public boolean testMode = false;
    /**
     * 需要检查的项目
     */
    List<AppDisplayInfo> pendingItems;
    /**
     * 	 当前正在检查的项目
     */
    int currentIndex;
    /**
     * 下载进度
     */
    int downloadProgress;
    ///////////////////////////// TEST END
    // 判断是否是系统应用
    Map<String, Integer> systemAppMap;
    /**
     * 检查数据是否加载完毕
     */
    boolean dataLoaded;
    List<AppDisplayInfo> loadedApps;
    private final int dataDelayMs = 50;
    /**
     * 等待更新的项目
     */
    int updateCount = 0;

    /**
     * Message code the handler checks; onListReady is the only sender in this class.
     */
    private final int loadMessage = 1;
    /**
     * 列表加载完成后，更新列表
     */
    Handler handler = new Handler()
    {
        @Override
        public final void handleMessage(Message msg)
        {
            // Both the code and dataLoaded must hold; dataLoaded is set in onListReady before the
            // message is sent, so the code alone does nothing.
            if (msg.what == loadMessage && dataLoaded)
            {
                // The spinner is hidden whether or not data came back, so a null or empty result
                // still ends the loading state.
                progressBar.setVisibility(View.GONE);
                if ((loadedApps != null) && (loadedApps.size() > 0))
                {
                    appList.addAll(loadedApps);
                    // Runs after addAll because it removes installed system apps from the dialog's
                    // appList, which must already hold them.
                    checkSysAppResult(loadedApps);
                    showAppList();
                    // Test items are scripted only after the list is filled, since setupTestItems
                    // needs at least three rows.
                    if (testMode) setupTestItems();
                }
                else
                {
                    showEmptyView();
                }
            }
        }
    };

    /**
     * 列表处理
     */
    BaseAdapter adapter = new BaseAdapter()
    {
        @Override
        public final View getView(int position, View convertView, ViewGroup parent)
        {
            ManagerAppListItem view = null;
            // Reuses a recycled row when the list view offers one; the cast relies on this adapter
            // only ever creating ManagerAppListItem rows.
            if (convertView == null)
            {
                view = new ManagerAppListItem(context);
            }
            else
            {
                view = (ManagerAppListItem)convertView;
            }
            AppDisplayInfo appInfo = null;
            boolean head = true;
            // With pending updates, position 0 is the count header and every other position is
            // shifted by one into appList; for example, updateCount 2 and position 3 reads appList
            // item 2.
            if (updateCount > 0)
            {
                if (position == 0)
                {
                    head = true;
                }
                else
                {
                    appInfo = appList.getItem(position - 1);
                    head = false;
                }
            }
            else
            {
                appInfo = appList.getItem(position);
                head = false;
            }
            if (head)
            {
                // The header shows the pending-update count formatted into the
                // manage_update_app_count string.
                view.setHeadInfo(true, String.format(context.getString(R.string.manage_update_app_count), updateCount));
            }
            else
            {
                view.setHeadInfo(false, null);
                view.showInfoView();
                view.setData(appInfo);
            }
            return view;
        }

        @Override
        public final Object getItem(int position)
        {
            return null;
        }

        @Override
        public final long getItemId(int position)
        {
            return 0;
        }

        @Override
        public final int getCount()
        {
            // One extra row for the header whenever updates are pending; for example, 5 apps and
            // updateCount 1 give 6 rows.
            return updateCount > 0 ? appList.size() + 1 : appList.size();
        }
    };

    /**
     * The dialog is built with the ManageDialogStyle theme, and the context is kept for creating
     * rows and reading resources.
     */
    public ManageDialog(Context context)
    {
        super(context, R.style.ManageDialogStyle);
        this.context = context;
    }

    /**
     * 设置测试
     */
    final void setupTestItems()
    {
        // Needs at least three rows because the loop below touches items 0 to 2.
        if(appList == null || !(appList.size() >= 3))
        {
            return;
        }
        pendingItems = new ArrayList<AppDisplayInfo>();
        for (int i = 0; i < 3; i++) // first 3 items
        {
            AppDisplayInfo appInfo = appList.getItem(i);
            // The first item becomes INSTALLING and starts the scripted chain, the third is only
            // flagged WAIT_UPDATE, and the second waits to be downloaded.
            if (i == 0)
            {
                appInfo.setStatus(AppStatus.INSTALLING);
                // This is called before the first item is added to pendingItems, but its runnable
                // only runs 3000 ms later on the handler, by which time the loop has added all
                // three.
                scheduleNextStep();
            }
            else if (i == 2)
            { // update, just flag
                appInfo.setStatus(AppStatus.WAIT_UPDATE);
            }
            else
            {
                appInfo.setStatus(AppStatus.DOWNLOAD_WAIT);
            }
            pendingItems.add(appInfo);
        }
    }

    /**
     * 测试过程中硬编码安排后续流程和操作
     */
    final void scheduleNextStep()
    {
        // Each step reports the item at currentIndex as INSTALLED and moves currentIndex on. If
        // the next item is DOWNLOAD_WAIT, a fake download starts; otherwise the chain stops there.
        handler.postDelayed(new Runnable()
        {
            public final void run()
            {
                // first one, installed.
                String pkName = pendingItems.get(currentIndex).getPkName();
                // The INSTALLED event carries whatever InstalledAppCache holds for the package,
                // and onStatusChanged casts it to InstalledAppInfo.
                AppInfo app = InstalledAppCache.getInstance().getApp(pkName);
                StatusEvent evt = new StatusEvent(app, AppStatus.INSTALLED, 0);
                onStatusChanged(evt);

                // after finished, go next step
                currentIndex++;
                if (currentIndex < pendingItems.size())
                {
                    final AppDisplayInfo appInfo = pendingItems.get(currentIndex);
                    if (appInfo.getStatus() == AppStatus.DOWNLOAD_WAIT)
                    { // will start
                        // download
                        handler.post(new Runnable()
                        {
                            public final void run()
                            {
                                downloadProgress = 0;
                                AppDownloadInfo downInfo = new AppDownloadInfo(appInfo.getPkName());
                                downInfo.setStatus(AppStatus.DOWNLOADING);
                                downInfo.setName(appInfo.getName());
                                downInfo.setProgress(downloadProgress);
                                downInfo.setSizeString(appInfo.getSizeString());
                                StatusEvent evt = new StatusEvent(downInfo,
                                        AppStatus.DOWNLOADING,
                                        downloadProgress);
                                onStatusChanged(evt);
                                AppDisplayInfo pendingItem = pendingItems.get(currentIndex);
                                // ProgressTicker raises downloadProgress every 200 ms and calls
                                // scheduleNextStep once it reaches 100, which continues the chain.
                                handler.postDelayed(new ProgressTicker(ManageDialog.this, pendingItem), 200);
                            }
                        });
                    }
                }
            }
        }, 3000);
    }

    /**
     * 切换选中项目时，重置非选中项目的样式
     * @param selectedPosition 选中的项目
     */
    final void checkOtherItemsUnselected(int selectedPosition)
    {
        // Only visible rows exist as children, so the child index is the list position minus the
        // first visible position; for example, first visible 4 and position 6 is child 2.
        int start = appListView.getFirstVisiblePosition();
        int end = appListView.getLastVisiblePosition();
        for (int i = start; i <= end; i++)
        {
            // The row at selectedPosition keeps its style; a position outside the visible range
            // skips nothing.
            if (i == selectedPosition)
            {
                continue;
            }
            View view = appListView.getChildAt(i - start);
            if ((view != null) && (view instanceof ManagerAppListItem))
            {
                ManagerAppListItem item = (ManagerAppListItem)view;
                // The header row carries no selection style, so it is skipped.
                if (item.isHeadShown())
                {
                    continue;
                }
                if (item.isItemSelected())
                { // find unselected item
                    item.setUnselectedStyle();
                }
            }
        }
    }

    final void showEmptyView()
    {
        appListView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        ImageView emptyImg = (ImageView)noDataView.findViewById(R.id.wrong_tips);
        emptyImg.setImageResource(R.drawable.list_no_content);
    }

    final void showAppList()
    {
        noDataView.setVisibility(View.GONE);
        // Focus is requested only when the list turns visible, so later refreshes don't pull focus
        // back.
        if (appListView.getVisibility() != View.VISIBLE)
        {
            appListView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
            appListView.requestFocus();
        }
        else
        {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置待更新数量
     */
    @Override
    public final void onUpdateCount(int count)
    {
        // Changing the count adds or removes the header row through getCount, so the adapter must
        // be refreshed.
        updateCount = count;
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新状态信息
     */
    @Override
    public final void onStatusChanged(StatusEvent event)
    {
        if (event == null)
        {
            return;
        }
        AppInfo app = event.getApp();
        // Progress, wait, start, install and pause states add or refresh a summary. Cancels,
        // uninstalls and NOT_INSTALLED remove the package. Uninstalling and uninstall failure only
        // change its state.
        switch (event.getStatus())
        {
            case DOWNLOAD_PROGRESS:
                int position = appList.indexOf(app.getPkName());
                // Only a package found at index 0 takes the in-place row refresh and returns
                // without redrawing the list; any other index, or absence, goes to addSummary and
                // a full refresh.
                if ((position != -1) && (position <= 0))
                {
                    // The cast relies on progress events carrying AppDownloadInfo.
                    updateAppStatus((AppDownloadInfo)app);
                    return;
                }
                appList.addSummary((AppDownloadInfo)app);
                break;
            case WAIT_UPDATE:
                appList.addSummary((AppDownloadInfo)app);
                break;
            case DOWNLOAD_CANCEL:
            case UPDATE_CANCEL:
                appList.remove(app.getPkName());
                break;
            case DOWNLOAD_START:
            case DOWNLOAD_WAIT:
            case INSTALLING:
                appList.addSummary((AppDownloadInfo)app);
                break;
            case DOWNLOAD_PAUSED:
                appList.addSummary((AppDownloadInfo)app);
                break;
            case NOT_INSTALLED:
                appList.remove(app.getPkName());
                break;
            case INSTALLED:
                // Non-system installs are added; a system app falls through to the next case and
                // is removed instead.
                if (!((InstalledAppInfo)app).isSystem())
                {
                    appList.addInstalled((InstalledAppInfo)app);
                    break;
                }
                // 系统应用不在列表中展示
            case UNINSTALL_SUCCEED:
                appList.remove(app.getPkName());
                break;
            case UNINSTALLING:
                appList.updateState(app.getPkName(), AppStatus.UNINSTALLING);
                break;
            case UNINSTALL_FAIL:
                appList.updateState(app.getPkName(), AppStatus.UNINSTALL_FAIL);
                break;
            default:
                break;
        }
        // After any change the view switches between the empty state and the list, so removing the
        // last app shows the empty image.
        if (appList.size() <= 0)
        {
            showEmptyView();
        }
        else
        {
            showAppList();
        }
    }

    /**
     * 只刷新可见项目的下载进度和大小
     */
    private void updateAppStatus(AppDownloadInfo app)
    {
        int progress = app.getProgress();
        String pkName = app.getPkName();
        String sizeString = app.getSizeString();
        int position = appList.indexOf(pkName);
        ManagerAppListItem item;
        // A package not in the list gives -1, and no row is touched.
        if (position >= 0)
        {
            if (updateCount > 0)
            {
                // 第一行是待更新数量的表头
                position++;
            }
            // Off screen the position gives a null child or a row for another package, which the
            // isSamePackage check below rejects.
            item = (ManagerAppListItem)appListView.getChildAt(position - appListView.getFirstVisiblePosition());
        }
        else
        {
            item = null;
        }
        // Only progress and size are set on the row, without notifyDataSetChanged, so the rest of
        // the list is not rebound.
        if ((item != null) && item.isSamePackage(pkName))
        {
            item.updateProgress(progress);
            item.updateSize(sizeString);
        }
    }

    /**
     * 对于app集合里所有属于系统资源的项目进行处理
     * @param appList 加载完成的项目列表
     */
    final void checkSysAppResult(List<AppDisplayInfo> appList)
    {
        // With no system-app map, nothing is marked.
        if ((appList == null) || (systemAppMap == null))
        {
            return;
        }

        AppDisplayInfo info = null;
        for (int i = 0; i < appList.size(); i++)
        {
            info = appList.get(i);
            Integer can = systemAppMap.get(info.getPkName());
            // A package counts as system only when the map holds exactly 0 for it; a missing entry
            // or any other value means it is not a system app.
            boolean systemApp = (can == null) ? false : (can == 0);
            if (systemApp)
            {
                info.setSystem(true);
                // Installed system apps are dropped from the displayed list; system apps in other
                // states stay and are only flagged.
                if (info.getStatus() == AppStatus.INSTALLED)
                {
                    // Removes from the field this.appList, not from the parameter being iterated,
                    // so the loop index stays valid.
                    this.appList.remove(info.getPkName());
                }
            }
        }
    }

    @Override
    public final void onListReady(List<AppDisplayInfo> data)
    {
        dataLoaded = true;
        loadedApps = data;
        // View work is deferred by dataDelayMs to handleMessage on the handler's looper rather
        // than done in this callback.
        handler.sendEmptyMessageDelayed(loadMessage, dataDelayMs);
    }

    @Override
    public final void cancel()
    {
        // Removing both listeners stops status and update-count events from reaching a closed
        // dialog.
        super.cancel();
        UpdateInfoManager.getInstance().removeListener(this);
        AppStatusHandler.getInstance().removeListener(this);
    }

    @Override
    public final void dismiss()
    {
        UpdateInfoManager.getInstance().removeListener(this);
        AppStatusHandler.getInstance().removeListener(this);
        super.dismiss();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN)
        {
            // Any touch clears the selected style from every visible row, since -1 matches no
            // position.
            checkOtherItemsUnselected(-1);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manage_dialog);
        WindowManager.LayoutParams wl = getWindow().getAttributes();
        // The window starts at the full display size.
        wl.width = context.getResources().getDisplayMetrics().widthPixels;
        wl.height = context.getResources().getDisplayMetrics().heightPixels;
        int correctScreenHeight = context.getResources()
                .getDimensionPixelSize(
                R.dimen.manage_dialog_correct_screen_height);
        // When the display height equals manage_dialog_correct_screen_height, it is replaced by
        // manage_dialog_screen_height; other heights are kept.
        if (wl.height == correctScreenHeight)
        {
            wl.height = context.getResources().getDimensionPixelSize(
                    R.dimen.manage_dialog_screen_height);
        }
        getWindow().setAttributes(wl);
        getWindow().setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        noDataView = findViewById(R.id.manage_no_data);
        progressBar = (ProgressBar)findViewById(R.id.manage_request_progress);
        appListView = (ManagerAppListView)findViewById(R.id.manage_app_list);
        appListView.setAdapter(adapter);
        appListView.setItemsCanFocus(true);
        appListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public final void onNothingSelected(AdapterView<?> parent)
            {
            }

            @Override
            public final void onItemSelected(AdapterView<?> parent,
                    View view, int position, long id)
            {
                // The previous selection loses its style unless it is the header.
                if ((selectedItem != null) && !selectedItem.isHeadShown())
                {
                    selectedItem.setUnselectedStyle();
                }
                if (view instanceof ManagerAppListItem)
                {
                    selectedItem = (ManagerAppListItem)view;
                }
                checkOtherItemsUnselected(position);
            }
        });
        TextView titleTv = (TextView)findViewById(R.id.manage_title);
        titleTv.setTypeface(AppResources.fontTypeface);
        // The task's result comes back through onListReady, because this dialog is passed in as
        // its ListResultCallback.
        new ManageAppListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new Thread(new Runnable()
        {
            @Override
            public final void run()
            {
                // The wait-update set is read off the main thread, and the count is applied
                // through handler.post so updateCount and the adapter change on the handler's
                // thread.
                final int size = UpdateInfoManager.getWaitUpdateAppSet().size();
                handler.post(new Runnable()
                {
                    @Override
                    public final void run()
                    {
                        updateCount = size;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public final void show()
    {
        super.show();
        // Listeners are added after super.show, so events sent before the dialog is shown are not
        // received.
        UpdateInfoManager.getInstance().addListener(this);
        AppStatusHandler.getInstance().addListener(this);
    }
}
