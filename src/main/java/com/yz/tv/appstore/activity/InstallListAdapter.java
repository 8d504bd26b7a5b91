/*
 * Binds the install activity's appItems to reused grid cells, showing each app's name. The icon
 * comes from a URL when one is present, otherwise from an in-memory bitmap, otherwise from the
 * placeholder.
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
import com.yz.tv.appstore.vo.AppDetail;
import com.yz.tv.appstore.widget.AppGridItemFrameLayout;
import com.yz.tv.util.StringUtils;

final class InstallListAdapter extends BaseAdapter {

    final InstallListActivity activity;
        
    InstallListAdapter(InstallListActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public int getCount() {
        // The count is read live from the activity's list, so changes to that list need
        // notifyDataSetChanged.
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
        
        AppDetail appItem = activity.appItems.get(position);
        ImageView iconView = (ImageView) container.findViewById(R.id.app_icon);
        // The placeholder is set first because a reused cell still holds the last app's image. It
        // stays if the app has neither a URL nor a bitmap.
        iconView.setImageResource(R.drawable.ic_default_box);
        TextView nameView = (TextView) container.findViewById(R.id.app_name);
        final String url = appItem.getIconUrl();
        // A non-empty URL wins even when a bitmap is also present. The same placeholder is passed
        // for both stub slots of the loader options.
        if(!StringUtils.isEmpty(url)) {
            ImageLoaderHelper.displayImage(url, iconView, DisplayOptions.optionsWithStubs(R.drawable.ic_default_box, R.drawable.ic_default_box));
        } else if (appItem.getIcon() != null) {
            iconView.setImageBitmap(appItem.getIcon());
        }
        nameView.setText(appItem.getAppName());
        return container;
    }
}
