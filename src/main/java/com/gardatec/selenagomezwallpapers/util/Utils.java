package com.gardatec.selenagomezwallpapers.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {

	/**
	 * True when the active network is connected. Every screen checks this before it loads
	 * anything and shows the retry layout otherwise.
	 */
	public static boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) FemaleCelebritiesWallpapers.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
