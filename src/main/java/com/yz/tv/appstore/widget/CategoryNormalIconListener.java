/*
 * Handles image-loader callbacks for a CategoryIconImageView's normal-state icon. A usable bitmap
 * is stored as normalIcon without being displayed, while failure and cancellation display whatever
 * normalIcon already holds.
 */
package com.yz.tv.appstore.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yz.tv.appstore.assets.AppResources;

final class CategoryNormalIconListener implements ImageLoadingListener {
	final CategoryIconImageView view;
	
	CategoryNormalIconListener(CategoryIconImageView view) {
		this.view = view;
	}

	@Override
	public final void onLoadingStarted(String imageUri, View target) {}

	@Override
	public final void onLoadingComplete(String imageUri, View target, Bitmap bitmap) {
		// A null or recycled bitmap falls back to AppResources.defaultIcon, and only this branch
		// also puts it on screen.
		if(bitmap == null || bitmap.isRecycled()){
			view.normalIcon = AppResources.defaultIcon;
			view.setImageBitmap(view.normalIcon);
		}else{
			// Stored only; setImageBitmap is not called here.
			view.normalIcon = bitmap;
		}
	}

	@Override
	public final void onLoadingFailed(String imageUri, View target, FailReason failReason) {
		// Failure and cancellation show whatever normalIcon currently holds.
		view.setImageBitmap(this.view.normalIcon);
	}

	@Override
	public final void onLoadingCancelled(String imageUri, View target) {
		view.setImageBitmap(this.view.normalIcon);
	}

}
