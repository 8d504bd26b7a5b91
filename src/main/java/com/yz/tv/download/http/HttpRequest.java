/*
 * Sets up an HttpURLConnection for one url and method. prepare must run first, because setHeader
 * and connect both use the connection it creates. Headers can be added until the caller reads the
 * answer. Any IOException during setup becomes a DownloadException with DOWNLOAD_NET_FAILED.
 */
package com.yz.tv.download.http;

import com.yz.tv.download.error.DownloadError;
import com.yz.tv.download.error.DownloadException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Builds the connection of a download. connect() hands it back before it is opened, so the
 * caller can still add headers; it opens when its answer is first read.
 */
public final class HttpRequest {
	private final String url;
	private final String method;
	private HttpURLConnection connection;

	public HttpRequest(String url, String method) {
		this.url = url;
		this.method = method;
	}

	public final HttpRequest prepare() throws DownloadException {
		try {
			// openConnection does not contact the server yet; a malformed url or an unknown method
			// ends up in the catch below.
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			// In milliseconds: ten seconds to connect and twenty between reads.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
		} catch (IOException e) {
			throw new DownloadException(DownloadError.DOWNLOAD_NET_FAILED);
		}
		return this;
	}

	public final HttpRequest setHeader(String key, String value) {
		connection.setRequestProperty(key, value);
		return this;
	}

	public final HttpURLConnection connect() {
		return connection;
	}
}
