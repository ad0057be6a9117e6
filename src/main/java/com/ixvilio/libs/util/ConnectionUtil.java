package com.ixvilio.libs.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionUtil {
	/**
	 * @return -1 without a connected network, 0 on WiFi, 1 on any other connected network
	 *         (mobile data, ethernet, ...). Uses the application context from ContextUtil.
	 */
	public static int getNetworkType() {
		NetworkInfo info = getActiveNetwork(ContextUtil.getAppContext());
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// No active network counts as not connected.
		return info != null && info.isConnected();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// null when no network is active; both callers check for it.
		return manager.getActiveNetworkInfo();
	}
}
