package com.yz.tv.appstore.widget;

import android.graphics.Bitmap;

import com.b.a.b.a.a_2;

final class CategorySelectedIconListener implements com.b.a.b.a.d {
	final CategoryIconImageView view;
	
	/* this class is Category-Selected-Icon-Listener */
	private CategorySelectedIconListener(CategoryIconImageView view) {
		this.view = view;
	}

	CategorySelectedIconListener(CategoryIconImageView view, byte unused) {
		this(view);
	}

	@Override
	public final void a(String imageUri) {}

	@Override
	public final void a(Bitmap bitmap) {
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
	public final void a(String imageUri, a_2 failReason) {
		new StringBuilder(" ------ cat selected-icon onLoadingFailed").append(failReason.a()).append(" , ").append(failReason.b()).toString();
		// Failure and b() still call onIconLoaded; only an unusable bitmap skips it.
		CategoryIconImageView.onIconLoaded(view);
	}

	@Override
	public final void b(String imageUri) {
		CategoryIconImageView.onIconLoaded(view);
	}

}
