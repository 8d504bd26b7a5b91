/*
 * Holds the allowed host list for HttpRequester. It is computed once, when the class is first
 * loaded, from the api url at that moment.
 */
package com.yz.tv.network.config;

import android.net.Uri;

import com.yz.tv.appstore.status2.ApiConfig;

/**
 * The hosts that requests may go to: the host of the store's api url.
 */
public final class UrlConstants {
	public static final String[] hosts = { Uri.parse(ApiConfig.getApiUrl()).getHost() };
}
