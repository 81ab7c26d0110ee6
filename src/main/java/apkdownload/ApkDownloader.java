/*
 * Queues an APK download with Android's DownloadManager into the public Downloads folder, with a
 * notification and an entry in the downloads UI, and records the returned download id through
 * Prefs. The singleton keeps the first context it was given, and later getInstance calls ignore
 * their argument. The URL's path segments are encoded before the request is built. The file name,
 * title and description use the raw text after the last '/'.
 */
package apkdownload;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import app.util.Prefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApkDownloader {

	private Context context;
	private static ApkDownloader instance;

	private ApkDownloader(Context context) {
		this.context = context;
		this.downloadManager = (DownloadManager) this.context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public static ApkDownloader getInstance(Context context) {
		/*
		 * 加锁，双重检查
		 */
		if (instance == null) {
			synchronized (ApkDownloader.class) {
				if (instance == null) {
					instance = new ApkDownloader(context);
				}
			}
		}
		return instance;
	}

	// ----------------------
	private DownloadManager downloadManager;
	private DownloadManager.Request request;
	private long downloadId = 0L;

	public final void download(String appUrl) {
		// 判断是否存在SD卡
		boolean hasSDcard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// With no mounted external storage, only a toast is shown and nothing is queued.
		if (!hasSDcard) {
			Toast.makeText(context, "存储卡不存在！", Toast.LENGTH_SHORT).show();
		} else {
			request = new DownloadManager.Request(
					Uri.parse(encodeUrl(appUrl)));// 设置下载地址
			// 设置允许使用的网络类型，这里是移动网络和wifi都可以
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);

			// setNotificationVisibility exists only from API 11 (Honeycomb).
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
			}

			// 在系统下载管理界面中显示
			request.setVisibleInDownloadsUi(true);

			// 设置下载后文件存放的位置
			request.setDestinationInExternalPublicDir(
					Environment.DIRECTORY_DOWNLOADS, fileNameFromUrl(appUrl));

			// 设置下载任务的标题
			request.setTitle(fileNameFromUrl(appUrl));

			request.setDescription("正在下载" + fileNameFromUrl(appUrl));
			// 将下载请求添加到下载队列中，这里返回的值是一个下载ID；可以通过这个下载ID来查询下载任务的下载状态
			downloadId = downloadManager.enqueue(request);
			// The download id is stored as a string.
			Prefs.setLoadTime(downloadId + "", context);
		}
	}

	private static String encodeUrl(String url) {
		// the query is kept as it is; only the path's segments are encoded
		String query = url.contains("?") ? url.substring(url.indexOf('?')) : "";
		String[] strArr = url.substring(0, url.length() - query.length()).split("/");
		for (int i = 1; i < strArr.length; i++) {
			try {
				strArr[i] = i < 3 ? strArr[i] : URLEncoder.encode(strArr[i], "GB2312"); // not scheme or host:port
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			strArr[0] = strArr[0] + "/" + strArr[i];
		}
		// URLEncoder writes a literal '+' as %2B, so only the '+' it made from spaces is turned
		// into %20 here.
		strArr[0] = strArr[0].replaceAll("\\+", "%20");
		return strArr[0] + query;
	}

	/**
	 * 从url中截取文件名
	 */
	private static String fileNameFromUrl(String url) {
		// Takes everything after the last '/', including any query, e.g. ".../c.apk?x=1" gives
		// "c.apk?x=1".
		return url.substring(url.lastIndexOf("/") + 1, url.length());
	}
}
