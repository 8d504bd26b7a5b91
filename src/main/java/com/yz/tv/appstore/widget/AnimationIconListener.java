/*
 * Handles image-loader callbacks for an AnimationFrameLayout's icon. A usable bitmap is rescaled
 * to fit the layout's animaIconWidth by animaIconHeight box, keeping its aspect ratio, then stored
 * in frameBitmap and redrawn. Failure and cancellation go straight to
 * AnimationFrameLayout.onIconLoaded, while a null or recycled bitmap returns without that call.
 */
package com.yz.tv.appstore.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yz.tv.app.widget.FocusedRelativeLayout;

/**
 * Loads the animation icon into an AnimationFrameLayout; success, failure and cancellation all
 * end in onIconLoaded.
 */
final class AnimationIconListener implements ImageLoadingListener {
	final AnimationFrameLayout layout;
	
	AnimationIconListener(AnimationFrameLayout layout) {
		this.layout = layout;
	}

	@Override
	public final void onLoadingStarted(String imageUri, View view) {}

	@Override
	public final void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			// The float sizes are truncated to whole pixels by the casts.
			int targetWidth = (int) layout.animaIconWidth;
			int targetHeight = (int) layout.animaIconHeight;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// Example: a 400x100 bitmap into a 200x100 box gives scaleX 0.5 and scaleY 1.0, so 0.5
			// is used and the result is 200x50.
			float scaleX = (float) targetWidth / width;
			float scaleY = (float) targetHeight / height;
			Bitmap scaled;
			// scale by the smaller factor, unless that factor is already about 1
			if (scaleX < scaleY) {
				// The skip band is [0.99, 1.0]: 0.995 keeps the original bitmap, but 1.005 still
				// rescales.
				if (scaleX < 0.99F || scaleX > 1.0F) {
					matrix.postScale(scaleX, scaleX);
					scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
					// The source is recycled once the scaled copy exists, so only the copy is kept
					// from here on.
					bitmap.recycle();
					bitmap = scaled;
				}
			} else if (scaleY < 0.99F || scaleY > 1.0F) {
				matrix.postScale(scaleY, scaleY);
				scaled = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				bitmap.recycle();
				bitmap = scaled;
			}
			// frameBitmap is set before both invalidates so the redraws pick up the new icon; the
			// parent cast requires the layout to sit directly inside a FocusedRelativeLayout.
			layout.frameBitmap = bitmap;
			((FocusedRelativeLayout) layout.getParent()).invalidate();
			layout.invalidate();
			AnimationFrameLayout.onIconLoaded(layout);
		}
	}

	@Override
	public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		AnimationFrameLayout.onIconLoaded(layout);
	}

	@Override
	public final void onLoadingCancelled(String imageUri, View view) {
		AnimationFrameLayout.onIconLoaded(layout);
	}

}
