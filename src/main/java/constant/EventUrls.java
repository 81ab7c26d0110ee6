package constant;

import android.content.Context;
import android.text.TextUtils;

import network.GsonRequest;

/**
 * The ad server's event URLs: "/ad/" + event type on the server the setting names (system
 * property souyue.server, else the string server_url). AppConfig.init loads them.
 */
public final class EventUrls {
	/**
	 * All of these are null until load runs.
	 */
	public static String showUrl;
	public static String clickUrl;
	public static String openAppUrl;
	public static String closeAppUrl;
	public static String adGetUrl;
	public static String addDownloadUrl;
	public static String adFlushUrl;

	public static void load(Context context) {
		String server = System.getProperty("souyue.server");
		if (TextUtils.isEmpty(server)) {
			// Looked up by name, so the string only needs to exist in the app's resources.
			server = context.getString(GsonRequest.Builder.getResourceId(context, "string", "server_url"));
		}
		// A server S gives S/ad/adshow, S/ad/adclick and so on. The server string should not end
		// in a slash.
		String base = server + "/ad/";
		showUrl = base + "adshow";
		clickUrl = base + "adclick";
		openAppUrl = base + "openapp";
		closeAppUrl = base + "closeapp";
		adGetUrl = base + "adget";
		addDownloadUrl = base + "addownload";
		adFlushUrl = base + "adflush";
	}
}
