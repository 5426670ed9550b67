/*
 * Maps a ConnectivityManager network type to one of the four cases the app tells apart.
 */
package com.jalrevex.elviajero2014.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public enum NetworkType {
	WIFI, MOBILE, ETHERNET, UNKNOWN;

	public static NetworkType getNetworkType(NetworkInfo networkInfo) {
		// No active network maps to UNKNOWN, and so does any type other than Wi-Fi, mobile or
		// Ethernet.
		if (networkInfo == null) {
			return UNKNOWN;
		}
		switch (networkInfo.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return WIFI;
			case ConnectivityManager.TYPE_MOBILE:
				return MOBILE;
			case ConnectivityManager.TYPE_ETHERNET:
				return ETHERNET;
			default:
				return UNKNOWN;
		}
	}
}
