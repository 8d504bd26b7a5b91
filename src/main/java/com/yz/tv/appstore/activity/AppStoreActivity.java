/*
 * Second-level page for apps, giving SecondPageActivity the id "app" and the app_store title
 * string, read once at class load.
 */
package com.yz.tv.appstore.activity;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;

public class AppStoreActivity extends SecondPageActivity {

	public static final String pageTitle = AppResources.getString(R.string.app_store);

	@Override
	protected final String getPageId() {
		return "app";
	}

	@Override
	protected final String getPageTitle() {
		return pageTitle;
	}

}
