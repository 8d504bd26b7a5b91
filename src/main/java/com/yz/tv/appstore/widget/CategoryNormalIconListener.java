package com.yz.tv.appstore.widget;

import android.graphics.Bitmap;

import com.b.a.b.a.a_2;
import com.yz.tv.appstore.assets.AppResources;

final class CategoryNormalIconListener implements com.b.a.b.a.d {
	final CategoryIconImageView view;
	
	/* this class is Category-Normal-Icon-Listener */
	private CategoryNormalIconListener(CategoryIconImageView view) {
		this.view = view;
	}

	CategoryNormalIconListener(CategoryIconImageView view, byte unused) {
		this(view);
	}

	@Override
	public final void a(String imageUri) {}

	@Override
	public final void a(Bitmap bitmap) {
		new StringBuilder(" =====  cat normal-icon downloaded.  available = ").append(bitmap != null && !bitmap.isRecycled()).toString();
		
		// An unusable bitmap falls back to AppResources.defaultIcon and shows it at once; a usable
		// one is only stored here.
		if(bitmap == null || bitmap.isRecycled()){
			view.normalIcon = AppResources.defaultIcon;
			view.setImageBitmap(view.normalIcon);
		}else{
			view.normalIcon = bitmap;
		}
	}

	@Override
	public final void a(String imageUri, a_2 failReason) {
		new StringBuilder(" =====  cat normal-icon onLoadingFailed. ").append(failReason.b()).append(" , ").append(failReason.a()).toString();
		// Failure and b() show whatever normalIcon currently holds.
		view.setImageBitmap(this.view.normalIcon);
	}

	@Override
	public final void b(String imageUri) {
		view.setImageBitmap(this.view.normalIcon);
	}

}
