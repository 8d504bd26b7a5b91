/*
 * Handles image-loader callbacks for a CategoryIconImageView's selected-state icon, storing a
 * usable bitmap as selectedIcon and then notifying CategoryIconImageView.onIconLoaded.
 */
package com.yz.tv.appstore.widget;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

final class CategorySelectedIconListener implements ImageLoadingListener {
	final CategoryIconImageView view;
	
	CategorySelectedIconListener(CategoryIconImageView view) {
		this.view = view;
	}

	@Override
	public final void onLoadingStarted(String imageUri, View target) {}

	@Override
	public final void onLoadingComplete(String imageUri, View target, Bitmap bitmap) {
		// A null or recycled bitmap leaves selectedIcon unchanged.
		if(bitmap != null && !bitmap.isRecycled()){
			view.selectedIcon = bitmap;

			// An unselected view just keeps the bitmap; postInvalidate queues a redraw and may be
			// called from any thread.
			if(view.selected){
				view.setImageBitmap(view.selectedIcon);
				view.postInvalidate();
			}
			// Called after selectedIcon is set, so it sees the new icon.
			CategoryIconImageView.onIconLoaded(view);
		}

	}

	@Override
	public final void onLoadingFailed(String imageUri, View target, FailReason failReason) {
		// Failure and cancellation still call onIconLoaded; only an unusable bitmap skips it.
		CategoryIconImageView.onIconLoaded(view);
	}

	@Override
	public final void onLoadingCancelled(String imageUri, View target) {
		CategoryIconImageView.onIconLoaded(view);
	}

}
