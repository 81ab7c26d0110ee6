package config;

import android.content.Context;

import constant.EventUrls;

/**
 * The ad SDK's settings: the context, the sdk id and the secret that signs the reports.
 */
public final class AppConfig {
	public static Context context;
	public static String sdkId;
	public static String secret;

	public static void init(Context context, String sdkId, String secret) {
		AppConfig.context = context;
		AppConfig.sdkId = sdkId;
		AppConfig.secret = secret;
		// The event URLs are built here, so init must run before any report is sent. Calling it
		// again reloads them.
		EventUrls.load(context);
	}

	/**
	 * Clears the settings but leaves EventUrls as they were loaded.
	 */
	public static void release() {
		context = null;
		sdkId = null;
		secret = null;
	}
}
