/*
 * Static API settings: a process-wide id counter, a merged list of allowed hosts, the request body
 * prefix and the endpoint URL.
 */
package com.yz.tv.appstore.status2;

import com.yz.tv.appstore.ExcludedPackages;
import com.yz.tv.network.config.UrlConstants;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class ApiConfig {

	private final static AtomicInteger sequence = new AtomicInteger(1);

	/**
	 * getAndIncrement returns 1, 2, 3 and so on. Concurrent callers each get a distinct value.
	 */
	public static int nextId() {
		return sequence.getAndIncrement();
	}

	public static String[] getAllowedHosts() {
		// A HashSet drops entries that appear in both source arrays, and the order of the returned
		// array is not defined.
		Set<String> allowedHosts = new HashSet<String>();
		String[] hosts = UrlConstants.hosts;
		for (String host : hosts) {
			allowedHosts.add(host);
		}
		hosts = ExcludedPackages.names;
		for (String host : hosts) {
			allowedHosts.add(host);
		}
		return allowedHosts.toArray(new String[0]);
	}

	public static String getRequestDataPrefix() {
		return "reqData=";
	}

	public static String getApiUrl() {
		// A JVM system property named appstore.api overrides the built-in default endpoint.
		return System.getProperty("appstore.api", "http://appstore.example/as.htm");
	}
}
