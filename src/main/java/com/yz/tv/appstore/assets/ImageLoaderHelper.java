package com.yz.tv.appstore.assets;

import android.widget.ImageView;

import com.b.a.b.a.d;
import com.b.a.b.a.i;
import com.b.a.b.d_2;
import com.b.a.b.f;
import com.b.a.b.g;
import com.b.a.b.h;
import com.yz.tv.appstore.ASApplication;

/**
 * Static facade over one shared loader; the loader is configured once, when this class is first
 * used, so the application context must already exist.
 */
public final class ImageLoaderHelper {
	static f imageLoader = f.a();

	static {
		// The configuration is built once here; calls that run before this class is loaded do not
		// see it.
		g config = new h(
				ASApplication.getContext())
				.a()
				.a(i.LIFO)
				.c()
				.b()
				.a(new com.b.a.a.a.b.c()).d();
		imageLoader.a(config);

	}

	public static void clearCache() {
		imageLoader.b();
	}

	public static void displayImage(String uri, ImageView imageView, d_2 options) {
		imageLoader.a(uri, imageView, options);
	}

	public static void displayImageWithListener(String uri, ImageView imageView, d_2 options,
			d listener) {
		imageLoader.a(uri, imageView, options, listener);
	}

	public static void loadImage(String uri, d imageLoadingListener, d_2 options) {
		imageLoader.a(uri, options, imageLoadingListener);
	}

}
