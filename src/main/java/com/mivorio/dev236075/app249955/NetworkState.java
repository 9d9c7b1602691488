/*
 * Gives false both when there is no ConnectivityManager and when there is no active network.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class NetworkState {

	/**
	 * True when the device has a connected network.
	 */
	static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}
}
