/*
 * A singleton BroadcastReceiver. init stores the ConnectivityManager, reads the starting network
 * and registers for connectivity broadcasts. Each broadcast re-reads the active network with
 * readNetwork and compares it with the stored kind; listeners are told only when the kind changed.
 * isConnected and getCurrentNetwork query the system afresh rather than using the stored kind.
 */
package com.yz.tv.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches Android's connectivity broadcasts and tells its listeners of each change of the network
 * kind, with the kind before and after.
 */
public final class NetworkManager extends BroadcastReceiver {
	private static final NetworkManager instance = new NetworkManager();

	private final List<NetworkListener> listeners = new ArrayList<NetworkListener>();
	private ConnectivityManager connectivity;
	/**
	 * The last kind seen by init or onReceive, passed as the previous value with the next change.
	 */
	private NetworkType current = NetworkType.none;

	private NetworkManager() {
	}

	public static NetworkManager getInstance() {
		return instance;
	}

	/** Starts watching; the current network is read at once. */
	public final void init(Context context) {
		connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		current = readNetwork();
		context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private NetworkType readNetwork() {
		// Before init there is no ConnectivityManager, so everything reads as none.
		NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NetworkType.none;
		}
		// Every connected type other than wifi, mobile data included, counts as ether.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.wifi : NetworkType.ether;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		NetworkType previous = current;
		current = readNetwork();
		// Repeated broadcasts that leave the kind the same, e.g. wifi to wifi after a reconnect,
		// reach no listener.
		if (previous == current) {
			return;
		}
		// Iterates over a copy so that a listener may add or remove listeners from inside its
		// callback.
		for (NetworkListener listener : new ArrayList<NetworkListener>(listeners)) {
			listener.onNetworkChanged(current != NetworkType.none, previous, current);
		}
	}

	public final synchronized void addListener(NetworkListener listener) {
		// Adding the same listener twice has no effect, so it is never told of a change twice.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public final synchronized void removeListener(NetworkListener listener) {
		listeners.remove(listener);
	}

	public final boolean isConnected() {
		return readNetwork() != NetworkType.none;
	}

	public final NetworkType getCurrentNetwork() {
		return readNetwork();
	}
}
