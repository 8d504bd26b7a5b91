/*
 * Sends form-encoded POST requests on a shared cached thread pool and hands each result back
 * through a main-thread Handler, so callbacks never run on a worker. request checks the host first
 * and answers a refused host without touching the network. Otherwise a worker calls post, and
 * answer turns either the body or an error code into a ResponseCallback call.
 */
package com.yz.tv.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yz.tv.appstore.error.AppError;
import com.yz.tv.util.LogTags;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts requests off the main thread and answers on it.
 */
public final class HttpRequester {
	/**
	 * Built when the class loads, so every caller shares one pool and one Handler.
	 */
	private static final HttpRequester instance = new HttpRequester();

	/**
	 * A cached pool makes a new thread whenever none is idle, so concurrent requests don't wait
	 * for each other.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();
	/**
	 * Tied to the main Looper, so the Runnables posted by answer run on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private HttpRequester() {
	}

	public static HttpRequester getInstance() {
		return instance;
	}

	/**
	 * Posts prefix + the url-encoded json to apiUrl when its host is among allowedHosts. The
	 * callback gets cacheKey and the body, or NETWORK_ERROR when the server can't be reached and
	 * UNKNOWN_ERROR for a refused host or an HTTP error. The screens show their own progress, so
	 * showMask only travels with the request.
	 */
	public final void request(final Object cacheKey, final String json, final String apiUrl, final String prefix,
			String[] allowedHosts, final ResponseCallback callback, boolean showMask) {
		// Hosts are compared exactly, so an apiUrl on a subdomain of an allowed host is refused.
		// The refusal still goes through answer, so the callback comes later on the main thread,
		// not during this call.
		if (!Arrays.asList(allowedHosts).contains(Uri.parse(apiUrl).getHost())) {
			Log.e(LogTags.httpPackage, "host not allowed: " + apiUrl);
			answer(callback, cacheKey, AppError.UNKNOWN_ERROR.getCode(), null);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the json is URL-encoded, as UTF-8; prefix is sent before it as it is.
					// The code 0 is never seen, because a non-null body picks onSuccess.
					answer(callback, cacheKey, 0, post(apiUrl, prefix + URLEncoder.encode(json, "UTF-8")));
				} catch (HttpStatusException e) {
					answer(callback, cacheKey, AppError.UNKNOWN_ERROR.getCode(), null);
				} catch (IOException e) {
					Log.w(LogTags.httpPackage, "request failed: " + e);
					answer(callback, cacheKey, AppError.NETWORK_ERROR.getCode(), null);
				}
			}
		});
	}

	/**
	 * A null body picks onError, so the code is used only on that path.
	 */
	private void answer(final ResponseCallback callback, final Object key, final int code, final String body) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (body == null) {
					callback.onError(key, code);
				} else {
					callback.onSuccess(key, body);
				}
			}
		});
	}

	private static String post(String apiUrl, String form) throws IOException {
		// A new connection for each request, disconnected in finally whether the post succeeds or
		// throws.
		HttpURLConnection connection = (HttpURLConnection) new URL(apiUrl).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			// Any status other than 200, e.g. 204 or 404, raises HttpStatusException, and no body
			// is read.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new HttpStatusException();
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at the end of the stream. The body is gathered whole before
			// decoding, so a multi-byte UTF-8 character split across two reads stays intact.
			while ((n = in.read(buffer)) > 0) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}

	/** An answer other than 200 OK. */
	private static final class HttpStatusException extends IOException {
		private static final long serialVersionUID = 1L;
	}
}
