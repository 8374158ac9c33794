/*
 * Reports whether the device has a connected active network, and converts dp to whole pixels using
 * the screen density.
 */
package com.fennera.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DeviceUtil {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network counts as offline.
		return info != null && info.isConnected();
	}

	public static int dpToPx(Context context, int dp) {
		// Rounds to nearest: 33 dp at density 1.5 is 49.5, giving 50.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
