/*
 * Wraps the Universal Image Loader singleton and configures it once, in the static block that runs
 * when the class is first used. Every display and load call after that goes through the same
 * configured instance.
 */
package com.yz.tv.appstore.assets;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yz.tv.appstore.ASApplication;

public final class ImageLoaderHelper {
	static ImageLoader imageLoader = ImageLoader.getInstance();

	static {
		// LIFO serves the most recently queued request first. Denying multiple sizes keeps only
		// one decoded size per URI in memory. Disk cache files are named by the MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				ASApplication.getContext())
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()).build();
		imageLoader.init(config);

	}

	/**
	 * Only the memory cache is emptied. Files in the disk cache remain and will be reused.
	 */
	public static void clearCache() {
		imageLoader.clearMemoryCache();
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		imageLoader.displayImage(uri, imageView, options);
	}

	public static void displayImageWithListener(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		imageLoader.displayImage(uri, imageView, options, listener);
	}

	/**
	 * The arguments are passed to the library with options and listener in swapped order. No view
	 * is bound, so the result only reaches the listener.
	 */
	public static void loadImage(String uri, ImageLoadingListener imageLoadingListener, DisplayImageOptions options) {
		imageLoader.loadImage(uri, options, imageLoadingListener);
	}

}
