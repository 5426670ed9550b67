/*
 * Wraps the system ConnectivityManager. The constructor registers a receiver for connectivity
 * broadcasts. On each broadcast, the receiver re-reads the active network and dispatches it
 * through the signal. Subscribers therefore get the state at broadcast time, which is null when no
 * network is active.
 */
package com.jalrevex.elviajero2014.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrevex.elviajero2014.signal.Signal;
import com.jalrevex.elviajero2014.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Connectivity state, and a signal sent with the active network on each connectivity broadcast.
 */
@Singleton
public class NetworkUtils {

	private final ConnectivityManager _connectivityManager;
	private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;

	@Inject
	public NetworkUtils(Context context, SignalFactory signalFactory) {
		_connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		_networkChangedSignal = signalFactory.createSignal();

		// Registered once, in the constructor. onReceive runs on the main thread by default, so
		// signal handlers run there synchronously.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The payload is queried fresh instead of being taken from the intent, so it is
				// the current active network or null.
				_networkChangedSignal.dispatch(getNetworkInfo());
			}
		}, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public NetworkInfo getNetworkInfo() {
		return _connectivityManager.getActiveNetworkInfo();
	}

	public boolean isOnline() {
		NetworkInfo networkInfo = getNetworkInfo();
		// A network that exists but is still connecting counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}

	public boolean isNetworkMetered() {
		return _connectivityManager.isActiveNetworkMetered();
	}

	public Signal<NetworkInfo> getNetworkChangedSignal() {
		return _networkChangedSignal;
	}
}
