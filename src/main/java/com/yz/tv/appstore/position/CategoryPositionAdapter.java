/*
 * Serves a second-level page in which positions up to 8 come from the page's position data through
 * the base adapter, and positions 9 to 14 show category tiles. The constructor keys both sets of
 * data by position and tells the container its last used index. Building and click handling then
 * branch on the position.
 */
package com.yz.tv.appstore.position;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.taobao.statistic.ControlType;
import com.yz.tv.app.widget.FocusedRelativeLayout;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.activity.AppListActivity;
import com.yz.tv.appstore.net.category.SecCatPageResponse;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.vo.CategoryInfo;
import com.yz.tv.appstore.vo.InfoOfPosition;
import com.yz.tv.appstore.widget.BaseFocusedFrameLayout;
import com.yz.tv.appstore.widget.CategoryIconImageView;
import com.yz.tv.appstore.widget.SecondPageFocusedRelativeLayout;

public final class CategoryPositionAdapter extends BasePositionAdapter{

	private SparseArray<InfoOfPosition> positions = new SparseArray<InfoOfPosition>(6);
	private SparseArray<CategoryInfo> categories = new SparseArray<CategoryInfo>();
	
	/**
	 * Throws IllegalArgumentException for null data; container must be a
	 * SecondPageFocusedRelativeLayout, or the cast at the end fails.
	 */
	public CategoryPositionAdapter(FocusedRelativeLayout container, SecCatPageResponse data){
		this.container = container;
		
		if(data == null){
			throw new IllegalArgumentException();
		}
		
		for(InfoOfPosition pos : data.getDataList()){
			positions.put(pos.getPosition(), pos);
		}
		
		// category tiles take the positions after 8
		int position = 9;
		for(CategoryInfo category : data.getCategoryList()){
			categories.put(position, category);
			position++;
		}
		
		// The last index is 8 plus the number of categories, capped at 14: three categories give
		// 11, and eight give 14.
		int endIndex = 8 + categories.size();
		if(endIndex > 14){
			endIndex = 14;
		}
		((SecondPageFocusedRelativeLayout)container).rightmostIndex = endIndex;
	}
	
	
	@Override
	protected final InfoOfPosition getPosition(int position) {
		return positions.get(position);
	}
	
	@Override
	public final void handleViewClick(int position, Activity activity){
		if(position <= 8){
			super.handleViewClick(position, activity);
		}else{
			CategoryInfo info = categories.get(position);
			String catCode = String.valueOf(info.getCatCode());
			String catName = info.getName();
			
			Intent intent = new Intent(activity, AppListActivity.class);
			intent.addCategory(Intent.ACTION_VIEW);
			intent.putExtra("catCode", catCode);
			intent.putExtra("catName", catName);
			
			activity.startActivity(intent);
			
			PageStatistics.trackEventWithFrom(ControlType.Button, PageStatistics.getPageName(activity) + "_VIEW_" + position, info.toQueryString());
		}
	}
	
	@Override
	protected final void buildChildView(BaseFocusedFrameLayout view){
		int position = view.viewPosition;
		if(position <= 8){
			super.buildChildView(view);
		}else if(position > 8 && position <= 14){
			CategoryInfo category = categories.get(position);
			if(category == 	null){
				view.setVisibility(View.GONE);
			}else{
				((CategoryIconImageView)view.findViewById(R.id.cat_icon)).loadIcons(category.getIcon(), category.getIconFocus());
				if(view.getVisibility() != View.VISIBLE){
					view.setVisibility(View.VISIBLE);
				}
			}
		}
		
	}
}
