/*
 * Second-level page for games, giving SecondPageActivity the id "game" and the game_hall title
 * string, read once at class load.
 */
package com.yz.tv.appstore.activity;

import com.yz.tv.appstore.R;
import com.yz.tv.appstore.assets.AppResources;

public class GameHallActivity extends SecondPageActivity {

	public static final String pageTitle = AppResources.getString(R.string.game_hall);

	@Override
	protected final String getPageId() {
		return "game";
	}

	@Override
	protected final String getPageTitle() {
		return pageTitle;
	}

}
