/*
 * Fills the tiles of a focus container from per-position data and routes a tile click to the
 * matching screen. A subclass sets container and supplies getPosition. buildChildViews then walks
 * every child of container, reading each tile's viewPosition and viewType, and buildChildView
 * chooses an animated layout, a plain image load or a default drawable. handleViewClick looks up
 * the same position data, records a statistics event and starts an activity or a URI chosen by the
 * entry's CategoryType.
 */
package com.yz.tv.appstore.position;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.statistic.ControlType;
import com.yz.tv.app.widget.FocusedRelativeLayout;
import com.yz.tv.appstore.ASApplication;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.activity.AppStoreActivity;
import com.yz.tv.appstore.activity.GameHallActivity;
import com.yz.tv.appstore.activity.SubjectActivity;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.assets.DisplayOptions;
import com.yz.tv.appstore.assets.ImageLoaderHelper;
import com.yz.tv.appstore.detail.AppDetailActivity;
import com.yz.tv.appstore.net.category.CategoryType;
import com.yz.tv.appstore.status2.PageStatistics;
import com.yz.tv.appstore.vo.InfoOfPosition;
import com.yz.tv.appstore.widget.AnimationFrameLayout;
import com.yz.tv.appstore.widget.BaseFocusedFrameLayout;
import com.yz.tv.util.StringUtils;

public abstract class BasePositionAdapter {
	
	/**
	 * Set by each subclass constructor; buildChildViews reads its children, so it must be assigned
	 * before that call.
	 */
	protected FocusedRelativeLayout container;
	
	/**
	 * Returns the data for a tile position, or null when there is none; both building and clicking
	 * depend on this lookup.
	 */
	protected abstract InfoOfPosition getPosition(int position);
	
	/**
	 * Opens the string as an ACTION_VIEW intent; when no activity can handle it, the error is
	 * logged and a toast is shown, so the exception does not escape.
	 */
	private static void startUri(Activity activity, String uriString){
		Uri uri = Uri.parse(uriString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try{
			activity.startActivity(intent);
		}catch(ActivityNotFoundException e){
			String errorMsg = "start URI error  uri = " + uriString;
			Log.e("appstore", errorMsg);
			
			ASApplication.showToast("链接失效");
		}
	}
	
	protected void buildChildView(BaseFocusedFrameLayout view){
		int position = view.viewPosition;
		
		ImageView iv = (ImageView)view.findViewById(R.id.image);
		TextView name = (TextView)view.findViewById(R.id.text);
		
		// With no data the tile only gets its default drawable, and the name text is left as it
		// was.
		InfoOfPosition info = getPosition(position);
		if(info == null){
			iv.setImageResource(defaultImageRes(view.viewType));
		}else{
			if(name != null){
				// APPSTORE names use the app font and are always shown, even when empty; other
				// types hide an empty name with INVISIBLE, which keeps its layout space.
				if(info.getPositionEnum() == CategoryType.APPSTORE){
					name.setTypeface(AppResources.fontTypeface);
				}
				if(StringUtils.isEmpty(info.getName()) && info.getPositionEnum() != CategoryType.APPSTORE){
					name.setVisibility(View.INVISIBLE);
				}else{
					name.setText(info.getName());
					name.setVisibility(View.VISIBLE);
				}
			}
			
			// Animated tiles get their image and animation frames from setAnimationData;
			// GAMECENTER also adds the game hall text and uses its own offsets.
			if(view instanceof AnimationFrameLayout){
				((AnimationFrameLayout)view).setImageView(iv);
				switch(info.getPositionEnum()){
					case GAMECENTER:
						iv.setPadding(0, mainAnimationViewTopPadding, 0, 0);
						((AnimationFrameLayout)view).setText(AppResources.getString(R.string.game_hall), gameHallTextTop, gameHallTextLeft);
						((AnimationFrameLayout)view).setAnimationData(info.getNormalIcon(), info.getAnimationIcon(), gameHallAnimaWidth, 
								gameHallAnimaHeight, mainAnimationViewTopPadding, gameHallAnimaLeft, gameHallAnimaTop, gameHallAnimaDelta);
						break;
					case CLASS:
						// viewType 1004 moves the image down by mainAnimationViewTopPadding and
						// passes that same offset to the animation with the home offsets; other
						// view types pass 0 with the second-level offsets.
						if(view.viewType == 1004){
							iv.setPadding(0, mainAnimationViewTopPadding, 0, 0);
							((AnimationFrameLayout)view).setAnimationData(info.getNormalIcon(), info.getAnimationIcon(), catAnimaWidth, 
									catAnimaHeight, mainAnimationViewTopPadding, homeClassAnimaLeft, homeClassAnimaTop, homeClassAnimaDelta);
						}else{
							((AnimationFrameLayout)view).setAnimationData(info.getNormalIcon(), info.getAnimationIcon(), catAnimaWidth, 
									catAnimaHeight, 0, secondClassAnimaLeft, secondClassAnimaTop, secondClassAnimaDelta);
						}
						break;
					// Any type other than GAMECENTER and CLASS gets the same layout as CLASS.
					default:
						if(view.viewType == 1004){
							iv.setPadding(0, mainAnimationViewTopPadding, 0, 0);
							((AnimationFrameLayout)view).setAnimationData(info.getNormalIcon(), info.getAnimationIcon(), catAnimaWidth, 
									catAnimaHeight, mainAnimationViewTopPadding, homeClassAnimaLeft, homeClassAnimaTop, homeClassAnimaDelta);
						}else{
							((AnimationFrameLayout)view).setAnimationData(info.getNormalIcon(), info.getAnimationIcon(), catAnimaWidth, 
									catAnimaHeight, 0, secondClassAnimaLeft, secondClassAnimaTop, secondClassAnimaDelta);
						}
						break;
				}
			}else{
				// Plain tiles reset padding to 0 and load the normal icon, showing the view type's
				// default drawable as a stub until the icon arrives.
				iv.setPadding(0, 0, 0, 0);
				int defaultImageResId = defaultImageRes(view.viewType);
				ImageLoaderHelper.displayImage(info.getNormalIcon(), iv, DisplayOptions.optionsWithStub(defaultImageResId));
			}
		}
	}

	/**
	 * Maps a viewType to its placeholder drawable: 1002 and 1004 give ic_default_wide, 1001 gives
	 * ic_default_poster, and 1003 or any other value gives ic_default_box. For example, 1005 falls
	 * through to ic_default_box.
	 */
	private static int defaultImageRes(int viewType){
		int defaultImageResId = R.drawable.ic_default_wide;
		switch(viewType){
			case 1002:
			case 1004:
				defaultImageResId = R.drawable.ic_default_wide;
				break;
			case 1001:
				defaultImageResId = R.drawable.ic_default_poster;
				break;
			case 1003:
				defaultImageResId = R.drawable.ic_default_box;
				break;
			default:
				defaultImageResId = R.drawable.ic_default_box;
				break;
		}
		
		return defaultImageResId;
	}
	
	/**
	 * Does nothing for a position without data. Otherwise the event is recorded first, under a key
	 * made of the page name plus _VIEW_3 for position 3, and then the entry type chooses the
	 * target.
	 */
	public void handleViewClick(int position, Activity activity){
		InfoOfPosition info = getPosition(position);
		if(info == null){
			return;
		}
		
		CategoryType positionType = info.getPositionEnum();
		
		PageStatistics.trackEventWithFrom(ControlType.Button, PageStatistics.getPageName(activity) + "_VIEW_" + position, info.toQueryString());
		
		switch(positionType){
			case APPSTORE:
				Intent storeIntent = new Intent(activity, AppStoreActivity.class);
				activity.startActivity(storeIntent);
				break;
			case GAMECENTER:
				Intent gameIntent = new Intent(activity, GameHallActivity.class);
				activity.startActivity(gameIntent);
				break;
			// For CLASS and APP the entry's label is passed on as the category code or the app id.
			case CLASS:
				String catCode = info.getLabel();
				String catName = info.getName();
				
				Intent intent = new Intent(activity, SubjectActivity.class);
				intent.addCategory(Intent.ACTION_VIEW);
				intent.putExtra("catCode", catCode);
				intent.putExtra("catName", catName);
				
				activity.startActivity(intent);
				break;
			case APP:
				String appId = info.getLabel();
				
				Intent detailIntent = new Intent(activity, AppDetailActivity.class);
				detailIntent.addCategory(Intent.ACTION_VIEW);
				detailIntent.putExtra("appId", appId);
				
				activity.startActivity(detailIntent);
				break;
			// TBSDK and OTHER treat the label as a URI and skip the launch when it is empty; any
			// type not listed here only records the event.
			case TBSDK:
				if(!StringUtils.isEmpty(info.getLabel())){
					startUri(activity, info.getLabel());
				}
				break;
			case OTHER:
				if(!StringUtils.isEmpty(info.getLabel())){
					startUri(activity, info.getLabel());
				}
				break;
		}
		
	}
	
	/**
	 * These sizes are read once, when the class is initialized, and the (int) cast drops any
	 * fraction of a pixel.
	 */
	static final int gameHallTextLeft = (int) AppResources
			.getDimension(R.dimen.gamehall_text_left);
	static final int gameHallTextTop = (int) AppResources
			.getDimension(R.dimen.gamehall_text_top);
	static final int gameHallAnimaWidth = (int) AppResources.getDimension(R.dimen.ic_gamehall_anima_width);
	static final int gameHallAnimaHeight = (int) AppResources.getDimension(R.dimen.ic_gamehall_anima_height);
	
	static final int gameHallAnimaLeft = (int) AppResources.getDimension(R.dimen.gamehall_anima_left);
	static final int gameHallAnimaTop = (int) AppResources.getDimension(R.dimen.gamehall_anima_top);
	static final int gameHallAnimaDelta = (int) AppResources.getDimension(R.dimen.gamehall_anima_delta);
	
	
	static final int secondClassTextTop = (int) AppResources.getDimension(R.dimen.second_class_text_top);
	static final int secondClassTextLeft = (int) AppResources.getDimension(R.dimen.second_class_text_left);
	
	static final int homeClassTextLeft = (int) AppResources.getDimension(R.dimen.home_class_text_left);
	static final int homeClassTextTop = (int) AppResources.getDimension(R.dimen.home_class_text_top);
	
	static final int catAnimaWidth = (int) AppResources.getDimension(R.dimen.ic_cat_anima_width);
	static final int catAnimaHeight = (int) AppResources.getDimension(R.dimen.ic_cat_anima_height);
	
	static final int homeClassAnimaLeft = (int) AppResources.getDimension(R.dimen.home_class_anima_left);
	static final int homeClassAnimaTop = (int) AppResources.getDimension(R.dimen.home_class_anima_top);
	static final int homeClassAnimaDelta = (int) AppResources.getDimension(R.dimen.home_class_anima_delta);
	
	static final int mainAnimationViewTopPadding = (int) AppResources.getDimension(R.dimen.main_animationview_toppadding);
	
	static final int secondClassAnimaLeft = (int) AppResources.getDimension(R.dimen.second_class_anima_left);
	static final int secondClassAnimaTop = (int) AppResources.getDimension(R.dimen.second_class_anima_top);
	static final int secondClassAnimaDelta = (int) AppResources.getDimension(R.dimen.second_class_anima_delta);

	/**
	 * Rebuilds every child of container in child order; each child must be a
	 * BaseFocusedFrameLayout, or the cast throws.
	 */
	public final void buildChildViews() {
		int count = container.getChildCount();
		for(int i=0; i<count; i++){
			buildChildView((BaseFocusedFrameLayout) container.getChildAt(i));
		}
	}
}
