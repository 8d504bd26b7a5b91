package com.yz.tv.appstore.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class CategorySelectedIconListener implements ImageLoadingListener {
	final CategoryIconImageView view;
	
	/* this class is Category-Selected-Icon-Listener */
	private CategorySelectedIconListener(CategoryIconImageView view) {
		this.view = view;
	}

	CategorySelectedIconListener(CategoryIconImageView view, byte unused) {
		this(view);
	}

	@Override
	public final void onLoadingStarted(String imageUri, View target) {}

	@Override
	public final void onLoadingComplete(String imageUri, View target, Bitmap bitmap) {
		new StringBuilder(" ------ cat selected-icon downloaded.  available = ").append(bitmap != null && !bitmap.isRecycled()).toString();
		
		// A usable bitmap is displayed at once only while the view is selected; otherwise it is
		// stored for later.
		if(bitmap != null && !bitmap.isRecycled()){
			view.selectedIcon = bitmap;

			if(view.selected){
				view.setImageBitmap(view.selectedIcon);
				view.postInvalidate();
			}
			CategoryIconImageView.onIconLoaded(view);
		}

	}

	@Override
	public final void onLoadingFailed(String imageUri, View target, FailReason failReason) {
		new StringBuilder(" ------ cat selected-icon onLoadingFailed").append(failReason.getType()).append(" , ").append(failReason.getCause()).toString();
		// Failure and b() still call onIconLoaded; only an unusable bitmap skips it.
		CategoryIconImageView.onIconLoaded(view);
	}

	@Override
	public final void onLoadingCancelled(String imageUri, View target) {
		CategoryIconImageView.onIconLoaded(view);
	}

}
