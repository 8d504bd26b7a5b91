/*
 * Binds the activity's shared appItems list to grid cells. Each cell is inflated or reused, then
 * filled with its icon, name and install/download state. The adapter also records the position
 * each app identity was last drawn at, so a cell can be found by package through getPosition. The
 * list belongs to the activity, and this adapter only reads it.
 */
package com.yz.tv.appstore.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.DisplayOptions;
import com.yz.tv.appstore.assets.ImageLoaderHelper;
import com.yz.tv.appstore.net.catapp.CatAppItem;
import com.yz.tv.appstore.status.AppStatus;
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.widget.AppGridItemFrameLayout;
import com.yz.tv.appstore.widget.ItemUpdateProgressBar;

import java.util.HashMap;

final class AppListAdapter extends BaseAdapter {

    final AppListActivity activity;
    
    /**
     * Maps an app's unique identity to the position it was last bound at. It is filled only inside
     * getView, so entries exist only for rows already drawn. Entries are overwritten here but
     * never removed.
     */
    private HashMap<String, Integer> positionMap = new HashMap<String, Integer>();
    
    public AppListAdapter(AppListActivity activity){
        this.activity = activity;
    }
    
    /**
     * 获取包名所在位置
     * @param packageName
     * @return 位置，未找到时返回-1
     */
    public int getPosition(String packageName) {
        Integer pos = positionMap.get(packageName);
        // A missing key gives -1, for example for a package whose row has never been drawn.
        return pos != null ? pos : -1;
    }
    
    @Override
    public int getCount() {
        // The count is read live from the activity's list, so the activity must call
        // notifyDataSetChanged after changing it.
        return activity.appItems.size();
    }

    @Override
    public Object getItem(int position) {
        return activity.appItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGridItemFrameLayout container;
        if(convertView == null) {
            container = (AppGridItemFrameLayout) activity.getLayoutInflater().inflate(R.layout.app_grid_item, parent,false);
        }else {
            container = (AppGridItemFrameLayout) convertView;
        }
        
        CatAppItem appItem = activity.appItems.get(position);
        // 记录包名对应的位置
        positionMap.put(appItem.getUniqIdentity(), position);
        
        ImageView iconView = (ImageView) container.findViewById(R.id.app_icon);
        // Resets the icon to the placeholder before the asynchronous load, so a reused cell does
        // not show the previous app's icon.
        iconView.setImageResource(R.drawable.ic_default_box);
        TextView nameView = (TextView) container.findViewById(R.id.app_name);
        AppStatus status = AppStatusHandler.getStatus(appItem.getUniqIdentity());
        int downloadStatus = DownloadHelper.getDownloadStatus(appItem.getUniqIdentity());
        // Install status and download status are looked up separately under the same identity. The
        // activity decides how the cell presents them.
        activity.updateItemStatus(status, container, downloadStatus);
        iconView.setTag(Integer.valueOf(position));
        
        // Runs only while more items are loading and the activity holds no progress bar yet; the
        // cell bound in that state supplies it and the footer is refreshed.
        if(activity.loadingMore && activity.updateProgressBar == null) {
            activity.updateProgressBar = (ItemUpdateProgressBar) container.findViewById(R.id.app_name);
            activity.updateFooterView();
        }
        
        ImageLoaderHelper.displayImage(appItem.getLogo(), iconView, DisplayOptions.optionsWithStub(R.drawable.ic_default_box));
        nameView.setText(appItem.getName());
        return container;
    }
}
