/*
 * Builds Universal Image Loader display options on top of one shared default that caches in memory
 * and on disk and scales images to the exact target size. Each helper call returns a new options
 * object.
 */
package com.yz.tv.appstore.assets;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class DisplayOptions {

	public static DisplayImageOptions defaultOptions ;
	
	static{
		defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).build();
	}
	/**
	 * cloneFrom copies every setting from the defaults first, so callers keep caching and scaling
	 * and only add a placeholder for an empty or null URI.
	 */
	public static DisplayImageOptions optionsWithStub(int stubId) {
		return new DisplayImageOptions.Builder().cloneFrom(defaultOptions).showImageForEmptyUri(stubId).build();
	}

	/**
	 * The same as the single-stub variant, but it also sets a second drawable shown when loading
	 * or decoding fails.
	 */
	public static DisplayImageOptions optionsWithStubs(int emptyUriId, int loadFailureId) {
		return new DisplayImageOptions.Builder().cloneFrom(defaultOptions).showImageForEmptyUri(emptyUriId).showImageOnFail(loadFailureId).build();
	}

}
