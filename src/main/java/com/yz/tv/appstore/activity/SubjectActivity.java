/*
 * Shows the apps of one category in a gallery that wraps without end. The category code and name
 * come from the launching intent. On the first resume the first page of the category list is
 * requested while a progress bar shows. showData then reveals the gallery or a no-content image,
 * and showLoadError shows an error image. Selecting an item enlarges it and shows its name and
 * download count. Clicking an item opens its detail screen with the category context and logs a
 * statistics event.
 */
package com.yz.tv.appstore.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.statistic.ControlType;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.assets.DisplayOptions;
import com.yz.tv.appstore.assets.ImageLoaderHelper;
import com.yz.tv.appstore.detail.AppDetailActivity;
import com.yz.tv.appstore.net.RequestFactory;
import com.yz.tv.appstore.net.catapp.CatAppItem;
import com.yz.tv.appstore.data.RequestLoader;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.widget.SubjectGallery;
import com.yz.tv.network.NetworkType;
import com.yz.tv.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 专题
 *
 */
public class SubjectActivity extends ASBaseActivity {

    String catName;
    String catCode;
    
    View noDataView;
    View rootLayout;
    ProgressBar progressBar;
    Bitmap backgroundBitmap;
    String userCountFormat;

    /**
     * The selected gallery item is drawn at this scale, and the previously selected item is reset
     * to 1.0.
     */
    private final float selectedScale = 1.25f;
    boolean pendingLoad = false;
    private boolean firstResume = true;
    View selectedInfoView;
    TextView appNameView;
    TextView userCountView;
    SubjectGallery gallery;
    /**
     * Backing data for the adapter; the gallery repeats it endlessly.
     */
    List<CatAppItem> apps = new ArrayList<CatAppItem>();
    
    /**
     * The adapter reports Integer.MAX_VALUE items and maps every position onto apps with position
     * % apps.size(). With 4 apps, positions 0, 4 and 8 all show the first app, so the gallery can
     * scroll a very long way in either direction.
     */
    BaseAdapter adapter = new BaseAdapter() {
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.gallery_item, parent, false);
            }
            // This index needs apps to be non-empty, unlike getItem and getItemId, which return
            // null and 0 for an empty list.
            int index = position % apps.size();
            ImageView imageView = (ImageView) convertView.findViewById(R.id.sub_app_icon);
            // The placeholder is set before any load so a reused view does not keep the previous
            // icon. It stays when the item has no subject icon URL.
            imageView.setImageResource(R.drawable.subject_item_default_icon);
            CatAppItem appInfo = apps.get(index);
            final String url = appInfo.getSubjectIcon();
            if(!StringUtils.isEmpty(url)) {
                ImageLoaderHelper.displayImage(url, imageView, DisplayOptions.optionsWithStubs(R.drawable.subject_item_default_icon, R.drawable.subject_item_default_icon));
            }
            return convertView;
        }
        
        @Override
        public long getItemId(int position) {
            int count = apps.size();
            return count > 0 ? position % count : 0;
        }
        
        @Override
        public Object getItem(int position) {
            int count = apps.size();
            CatAppItem item = null;
            if(count > 0) {
                item = apps.get(position % count);
            }
            return item;
        }
        
        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(SubjectActivity.this, AppDetailActivity.class);
            // The virtual position is folded the same way; for example, 1073741822 with 5 apps
            // gives index 2.
            position = position % apps.size();
            CatAppItem item = apps.get(position);
            intent.putExtra("appId", item.getUniqIdentity());
            intent.putExtra("catCode", catCode);
            intent.putExtra("catName", catName);
            // 添加统计信息
            PageStatistics.trackEventWithFrom(ControlType.Button, "OPEN_DETAIL", new StringBuilder("CATCODE=").append(catCode)
                    .append(",CATNAME=").append(StringUtils.encode(catName,"UTF-8"))
                    .append(",ITEMNAME=").append(StringUtils.encode(item.getName(),"UTF-8"))
                    .append(",PACKAGENAME=").append(item.getUniqIdentity()).toString());
            startActivity(intent);
        }
    };
    /**
     * Virtual position of the currently enlarged item, or -1 before the first selection.
     */
    int selectedPosition = -1;
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Selections with no view or with an empty list are ignored.
            if(view != null && apps != null && apps.size() > 0) {
                int index = pos % apps.size();
                CatAppItem item = apps.get(index);
                appNameView.setText(item.getName());
                userCountView.setText(String.format(userCountFormat, item.getDownloadTimes()));
                view.setScaleX(selectedScale);
                view.setScaleY(selectedScale);

                // Converts the previous virtual position into a child index. If that item has
                // scrolled off screen, getChildAt returns null and the reset is skipped.
                int posInGallery = selectedPosition - gallery.getFirstVisiblePosition();
                View lastView = gallery.getChildAt(posInGallery);
                if (lastView != null) {
                    lastView.setScaleX(1.0f);
                    lastView.setScaleY(1.0f);
                }
                
                selectedPosition = pos;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!initialized) {
            setContentView(R.layout.activity_subject);

            Intent intent = getIntent();
            catName = intent.getStringExtra("catName");
            // Missing extras become empty strings, so the title, request and statistics never get
            // null.
            catName = catName == null ? "" : catName;
            catCode = intent.getStringExtra("catCode");
            catCode = catCode == null ? "" : catCode;
            
            rootLayout = findViewById(R.id.subject_layout);
            rootLayout.setBackgroundResource(R.drawable.default_bg);
            
            progressBar = (ProgressBar) findViewById(R.id.subject_request_progress);
            noDataView = findViewById(R.id.subject_no_data);
            selectedInfoView = findViewById(R.id.subject_selected_info);
            appNameView = (TextView) findViewById(R.id.subject_info_app_name);
            userCountView = (TextView) findViewById(R.id.subject_info_app_user_count);
            // The format string is filled with the selected item's download count on each
            // selection.
            userCountFormat = getString(R.string.subject_user_count);
            gallery = (SubjectGallery) findViewById(R.id.subject_image_gallery);
            // Padding and spacing come from dimension resources, and unselected items are drawn at
            // 0.9 alpha.
            gallery.setFocusPadding(getResources().getDimensionPixelSize(R.dimen.subject_item_selected_drawable_padding));
            gallery.enlarge();
            gallery.setUnselectedAlpha(0.9f);
            gallery.setSpacing(getResources().getDimensionPixelSize(R.dimen.subject_item_padding));
            gallery.setGravity(Gravity.CENTER_VERTICAL);
            gallery.setAdapter(adapter);
            gallery.setOnItemSelectedListener(itemSelectedListener);
            gallery.setOnItemClickListener(itemClickListener);
            
        }
    }

    private void loadData() {
        // Visibility is changed only when it differs from the wanted state.
        if(progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }
        if(noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
        
        // Only page 1 of the category list is requested.
        RequestLoader.request(RequestFactory.createListRequest(catCode, 1), new SubjectCallback(this), true);
    }

    /**
     * 数据加载完成，显示专题内容或无内容提示
     */
    void showData() {
        progressBar.setVisibility(View.GONE);
        if(apps.size() > 0) {
            gallery.setVisibility(View.VISIBLE);
            selectedInfoView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        } else {
            gallery.setVisibility(View.GONE);
            selectedInfoView.setVisibility(View.GONE);
            ((ImageView) noDataView.findViewById(R.id.wrong_tips)).setImageResource(R.drawable.list_no_content);
            noDataView.setVisibility(View.VISIBLE);
        }
        // 默认选中中间位置，并对齐到第一个数据项
        int selection = adapter.getCount() / 2;
        int size = apps.size();
        if(size > 0) {
            int offset = selection % size;
            if(offset < selection) {
                selection -= offset;
            }
        }
        gallery.setSelection(selection);
        // Notification follows the selection, so the gallery rebuilds its views around the new
        // position.
        adapter.notifyDataSetChanged();
    }

    /**
     * 数据加载失败，显示错误提示
     */
    void showLoadError() {
        progressBar.setVisibility(View.GONE);
        gallery.setVisibility(View.GONE);
        selectedInfoView.setVisibility(View.GONE);
        ((ImageView) noDataView.findViewById(R.id.wrong_tips)).setImageResource(R.drawable.load_error);
        noDataView.setVisibility(View.VISIBLE);
    }
    
    @Override
    protected void onDestroy() {
        // The held background bitmap is recycled before the base class tears down.
        if(backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Data is requested only on the first resume. The page view is tracked on every resume,
        // tagged with the category code and name.
        if(firstResume) {
            loadData();
            firstResume = false;
        }
        Properties properties = new Properties();
        properties.setProperty("CATCODE", catCode);
        properties.setProperty("CATNAME", catName);
        PageStatistics.trackPageView(this, properties);
    }

    @Override
    protected final void initTitle() {
        TextView titleText = (TextView) findViewById(R.id.title);
        if (titleText != null) {
            titleText.setTypeface(AppResources.fontTypeface);
            // The title shows only for a non-empty category name. The management and search
            // buttons are made INVISIBLE, so they keep their layout space.
            if (!StringUtils.isEmpty(catName)) {
                titleText.setText(catName);
                titleText.setVisibility(View.VISIBLE);
            }
        }
        View managerBtn = findViewById(R.id.btn_manage);
        if(managerBtn != null) {
            managerBtn.setVisibility(View.INVISIBLE);
        }
        View searchBtn = findViewById(R.id.btn_search);
        if(searchBtn != null) {
            searchBtn.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onNetworkChanged(boolean isActive, NetworkType previous, NetworkType current) {
        // Reloads only when a load is pending and the new network state is active.
        if(pendingLoad && isActive) {
            loadData();
        }
    }
    
}
