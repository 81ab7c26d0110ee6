package com.veldania.juli.componet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetUtils {

	public static final class NetworkState {
		/** The active network, or null when there is none. */
		public static NetworkInfo getNetworkInfo(Context context) {
			// Needs the ACCESS_NETWORK_STATE permission. A non-null result may still be
			// disconnected; check isConnected.
			return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
					.getActiveNetworkInfo();
		}
	}
}
