/*
 * Image view for a category that shows one icon when not selected and another when selected, both
 * fetched asynchronously. loadIcons loads the normal icon straight into this view and the selected
 * icon into a detached ImageView, so the selected icon never appears before selection. The
 * listeners keep the bitmaps in normalIcon and selectedIcon. setSelected swaps them, showing the
 * selected icon through selectedRunnable after 50 ms, and each listener repaints only when the
 * current selection state matches its icon.
 */
package com.yz.tv.appstore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.DisplayOptions;
import com.yz.tv.appstore.assets.AppResources;
import com.yz.tv.appstore.assets.ImageLoaderHelper;

public class CategoryIconImageView extends ImageView{
	/**
	 * Both icons start as the shared default, so a swap before loading ends still has a bitmap.
	 */
	Bitmap normalIcon = AppResources.defaultIcon;
	Bitmap selectedIcon = AppResources.defaultIcon;
	ImageView iconView;
	boolean selected = false;
	public CategoryIconImageView(Context context,
                                 AttributeSet attrs) {
		super(context, attrs);
		iconView = new ImageView(context);
	}
	
	/**
	 * The selected icon is in, or failed: the view that was only its load target goes.
	 */
	static void onIconLoaded(CategoryIconImageView view) {
		view.iconView = null;
	}

	public void loadIcons(String normalIconUrl, String selectedIconUrl){
		DisplayImageOptions options = DisplayOptions.optionsWithStubs(R.drawable.ic_default_cat, R.drawable.ic_default_cat);
		ImageLoaderHelper.displayImageWithListener(normalIconUrl, this, options, new CategoryNormalIconListener());
		// The detached target is cleared when the selected icon completes, so a later call builds
		// a new one with this view's layout parameters.
		if(iconView == null){
			iconView = new ImageView(getContext());
			iconView.setLayoutParams(this.getLayoutParams());
		}
		DisplayImageOptions selectedoptions = new DisplayImageOptions.Builder().cloneFrom(DisplayOptions.defaultOptions).imageScaleType(ImageScaleType.EXACTLY).build();
		ImageLoaderHelper.displayImageWithListener(selectedIconUrl, iconView,selectedoptions, new CategorySelectedIconListener());
	}
	
	private class CategoryNormalIconListener implements ImageLoadingListener{

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null result is stored as is; the null and recycled check then keeps it off screen.
			normalIcon = loadedImage;
			if (!selected) {
				if (normalIcon != null && (!normalIcon.isRecycled())) {
					setImageBitmap(normalIcon);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// Failure falls back to the default icon.
			normalIcon = AppResources.defaultIcon;
			if(!selected){
				if (normalIcon != null && (!normalIcon.isRecycled())) {
					setImageBitmap(normalIcon);
				}
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
	}
	
	private class CategorySelectedIconListener implements ImageLoadingListener{

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			selectedIcon = loadedImage;
			iconView = null;
			if(selected){
				postDelayed(selectedRunnable, 50);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			selectedIcon = AppResources.defaultIcon;
			if(selected){
				postDelayed(selectedRunnable, 50);
			}
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			
		}
	}
	
	
	private Runnable selectedRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Re-checks selection because it may have changed during the 50 ms delay; recycled
			// bitmaps are never set.
			if(selected){
				if (selectedIcon != null && (!selectedIcon.isRecycled())) {
					setImageBitmap(selectedIcon);
				}
			}
		}
	};
	
	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		// Deselecting shows the normal icon at once and cancels any pending switch to the selected
		// one.
		if(!selected){
			if (normalIcon != null && (!normalIcon.isRecycled())) {
				setImageBitmap(normalIcon);
			}
			this.removeCallbacks(selectedRunnable);
		}else{
			this.postDelayed(selectedRunnable, 50);
		}
		super.setSelected(selected);
	}

}
