/*
 * Feeds the activity's results list to the search grid. getView binds each item's logo, name and
 * install or download status. It also records the item's unique identity against its position.
 * getPosition answers from that map, so it only knows items bound since the last
 * notifyDataSetChanged, which empties the map.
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
import com.yz.tv.appstore.status.AppStatusHandler;
import com.yz.tv.appstore.data.DownloadHelper;
import com.yz.tv.appstore.net.search.AppInfo;

import java.util.HashMap;

final class SearchResultAdapter extends BaseAdapter {
    final SearchActivity activity;
    // Maps an app's unique identity to its position in the grid
    private HashMap<String, Integer> positionMap = new HashMap<String, Integer>();

    public SearchResultAdapter(SearchActivity activity) {
        this.activity = activity;
    }
    
    public final int getPosition(String appKey) {
        Integer position = this.positionMap.get(appKey);
        // -1 means the app has not been bound by getView since the map was last cleared.
        return position != null ? position.intValue() : -1;
    }

    @Override
    public final int getCount() {
        return this.activity.results.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.activity.results.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell items apart.
        return 0L;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A non-null convertView is a recycled item view and is rebound in place; only a null one
        // needs inflating.
        if (view == null) {
            view = this.activity.getLayoutInflater().inflate(
                    R.layout.serach_grid_item, parent, false);
        }
        AppInfo appInfo = this.activity.results.get(position);
        ImageView iconView = (ImageView) view
                .findViewById(R.id.app_icon);
        TextView nameView = (TextView) view
                .findViewById(R.id.app_name);
        // Both stub arguments use the same default box drawable, so one placeholder shows while
        // loading and on failure.
        ImageLoaderHelper.displayImage(appInfo.getLogo(),
                iconView, DisplayOptions.optionsWithStubs(
                        R.drawable.ic_default_box,
                        R.drawable.ic_default_box));
        nameView.setText(appInfo.getName());
        SearchActivity.setUpItemStatus(
                AppStatusHandler.getStatus(appInfo.getUniqIdentity()),
                view, DownloadHelper.getDownloadStatus(appInfo
                        .getUniqIdentity()));
        // If two items share an identity, the one bound last overwrites the entry.
        positionMap.put(appInfo.getUniqIdentity(), Integer.valueOf(position));
        return view;
    }

    @Override
    public final void notifyDataSetChanged() {
        // The map is cleared before the base notify. The grid then rebuilds it through getView
        // with the new positions, so stale ones are not returned.
        positionMap.clear();
        super.notifyDataSetChanged();
    }
}
