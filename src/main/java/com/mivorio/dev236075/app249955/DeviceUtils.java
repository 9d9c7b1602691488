/*
 * Both checks read live system state on every call and cache nothing. isNetworkAvailable reports
 * false when there is no connectivity service or no active network. isSupported uses the current
 * configuration's width in dp, so its answer can change when the device rotates.
 */
package com.mivorio.dev236075.app249955;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device checks for the ad panels: a network connection, and a screen wide enough for a
 * 320x50 dp banner.
 */
public final class DeviceUtils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null)
			return false;
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isSupported(Context context) {
		return context.getResources().getConfiguration().screenWidthDp >= 320;
	}
}
