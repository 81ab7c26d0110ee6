/*
 * Reports ad and app events (show, click, download, flush, open, close) to a server as signed GET
 * URLs queued on RequestQueue. Each report method records its event in the shared eventType field
 * and resolves the endpoint through getEventUrl. It then fills the shared adInfo through
 * buildAdInfo and calls sendReport, which signs the parameters via buildSignedUrl. Non-flush
 * reports made while offline, or whose request fails, are saved through Prefs; resendUploads sends
 * them again when init runs with a connection. Flush replies either refresh the Prefs ad cache or
 * are handed to the AdDataListener.
 */
package adreport;

import android.content.Context;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;

import config.AppConfig;

import model.AdResponse;
import model.AdvertBean;
import model.ErrorResponse;
import model.MonitorItem;
import model.ReportParams;

import constant.EventUrls;

import app.util.DeviceInfo;
import app.util.ErrorMessages;
import app.util.Prefs;

import network.RequestQueue;

import com.veldania.juli.componet.NetUtils;
import com.veldania.juli.manager.ImageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 上报类 上报广告展示/广告点击/广告获取/开启应用/关闭应用/添加下载
 */
public final class AdReporter {

	/**
	 * Set only by init; getInstance throws until then, and each init call replaces it.
	 */
	private static AdReporter instance;

	private AdDataListener listener;
	private Context context;

	/**
	 * Event of the report in progress; getEventUrl, buildAdInfo and buildSignedUrl all read it, so
	 * it must be set before any of them runs.
	 */
	private String eventType;

	/**
	 * 1 rebuilds adInfo on the next report; 2 keeps the current adInfo for one report and then
	 * resets to 1; any other value leaves both adInfo and state untouched.
	 */
	public int state = 1;
	/**
	 * Parameter object shared by all reports and reused between them; resendUploads sets it to
	 * null when it is done.
	 */
	public ReportParams adInfo;
	private int adFormat;

	private String adAppId;
	private AdvertBean advertBean;
	/**
	 * Per-event endpoint overrides, consulted by getEventUrl before the built-in EventUrls.
	 */
	public List<MonitorItem> monitors;

	private List<AdvertBean> flushAds;

	private AdReporter(Context context) {
		this.context = context;
	}

	public static AdReporter getInstance() {
		if (instance == null) {
			throw new IllegalStateException("ConnectUrl Not initialized");
		}
		return instance;
	}

	/**
	 * Each call makes a new instance with the given context and immediately retries the saved
	 * reports.
	 */
	public static void init(Context context) {
		instance = new AdReporter(context);
		instance.resendUploads();
	}

	/**
	 * 重发离线或失败时存下的上报, 键为 "时间_事件", 值为上报参数
	 */
	private void resendUploads() {
		// When offline, saved reports stay in Prefs for a later init.
		NetworkInfo netWorkInfo = NetUtils.NetworkState.getNetworkInfo(AppConfig.context);
		if (netWorkInfo == null || !netWorkInfo.isConnected()) {
			return;
		}
		Map<String, String> uploads = Prefs.getUploads(context);
		// Cleared before sending; any report that fails again is stored anew by sendReport's error
		// handler.
		Prefs.clearUploads(context);
		for (Map.Entry<String, String> upload : uploads.entrySet()) {
			// The event follows the first '_' in the key, e.g. "123_adclick" gives "adclick"; a
			// key without '_' is used whole.
			this.eventType = upload.getKey().substring(upload.getKey().indexOf('_') + 1);
			// Saved parameters are sent as stored, without buildAdInfo, so they keep the dt and
			// guid of the original report.
			this.adInfo = new Gson().fromJson(upload.getValue(), ReportParams.class);
			String uri = getEventUrl();
			if (!TextUtils.isEmpty(uri)) {
				sendReport(uri);
			}
		}
		// Resets the shared parameters so the next state-1 report runs the full first build in
		// buildAdInfo.
		this.adInfo = null;
	}

	/**
	 * 广告展示上报
	 */
	public final void reportShow(AdvertBean ad, int adFormat) {
		this.adFormat = adFormat;
		this.advertBean = ad;

		this.eventType = "adshow";

		// An event with no URL is dropped without being saved.
		String uri = getEventUrl();

		if (TextUtils.isEmpty(uri)) {
			return;
		}

		// With state 2, a previously set adInfo is sent unchanged for this one report.
		if (state == 1) {
			adInfo = buildAdInfo();
		} else if (state == 2) {
			state = 1;
		}

		// isNetworkConnected saves the report to Prefs when it returns false.
		if (isNetworkConnected()) {
			sendReport(uri);
		}
	}

	/**
	 * 广告点击上报
	 */
	public final void reportClick(AdvertBean ad, int adFormat) {
		this.adFormat = adFormat;
		this.advertBean = ad;

		this.eventType = "adclick";

		String uri = getEventUrl();

		if (TextUtils.isEmpty(uri)) {
			return;
		}

		if (state == 1) {
			adInfo = buildAdInfo();
		} else if (state == 2) {
			state = 1;
		}

		if (isNetworkConnected()) {
			sendReport(uri);
		}

	}

	/**
	 * 添加下载
	 */
	public final void reportDownload(AdvertBean ad, int adFormat) {
		// Same flow as reportShow, under the "addownload" event.
		this.adFormat = adFormat;
		this.advertBean = ad;

		this.eventType = "addownload";

		String uri = getEventUrl();

		if (TextUtils.isEmpty(uri)) {
			return;
		}

		if (state == 1) {
			adInfo = buildAdInfo();
		} else if (state == 2) {
			state = 1;
		}

		if (isNetworkConnected()) {
			sendReport(uri);
		}
	}

	/**
	 * 对配置的广告进行刷新
	 */
	public final void reportFlush(final String ad_app_id,final int adFormat) {

		this.adFormat = adFormat;
		this.adAppId = ad_app_id;
		this.eventType = "adflush";

		String uri = getEventUrl();

		if (TextUtils.isEmpty(uri)) {
			return;
		}

		if (state == 1) {
			adInfo = buildAdInfo();
		} else if (state == 2) {
			state = 1;
		}

		// Unlike the other reports, a flush is not saved when offline or on failure; errors go
		// only to ErrorMessages.
		String signedUrl = buildSignedUrl(uri);

		RequestQueue.getInstance().add(signedUrl, AdResponse.class,
				new Response.Listener<AdResponse>() {

					@Override
					public void onResponse(AdResponse appListResp) {
						// The payload sits under getData() of the reply object.
						AdResponse adResponse = appListResp.getData();
						// Format 1 updates the Prefs ad cache, format 0 hands the refreshed ads to
						// the listener, and other formats are ignored.
						if (adFormat == 1) {
							// The update runs when either list is present; processFlushResult
							// itself skips a null or empty list.
							if (adResponse.getAdIds() != null
									|| adResponse.getFlushAds() != null) {
								processFlushResult(adResponse.getExpiredIds(),
										adResponse.getFlushAds());
								if (TextUtils.isEmpty(ad_app_id)) {
								}
							}
						} else if (adFormat == 0) {
							flushAds = adResponse.getFlushAds();

							if (flushAds != null && flushAds.size() > 0) {
								// Only a non-empty list is delivered, and the listener must
								// already have been set through setListener.
								getListener().onSuccess(flushAds);
							}
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						ErrorMessages.getErrorMessage(volleyError, context);
					}

				});
	}

	/**
	 * 启动应用上报
	 */
	public final void reportOpenApp() {

		// App-level events carry no ad fields, so no bean or format is needed.
		this.eventType = "openapp";

		String uri = getEventUrl();

		if (TextUtils.isEmpty(uri)) {
			return;
		}

		if (state == 1) {
			adInfo = buildAdInfo();
		} else if (state == 2) {
			state = 1;
		}

		if (isNetworkConnected()) {
			sendReport(uri);
		}
	}

	/**
	 * 关闭应用上报
	 */
	public final void reportCloseApp() {

		this.eventType = "closeapp";

		String uri = getEventUrl();

		if (TextUtils.isEmpty(uri)) {
			return;
		}

		if (state == 1) {
			adInfo = buildAdInfo();
		} else if (state == 2) {
			state = 1;
		}

		if (isNetworkConnected()) {
			sendReport(uri);
		}
	}

	/**
	 * 做实体请求
	 */
	private void sendReport(String uri) {
		String signedUrl = buildSignedUrl(uri);
		// keep this report: a later report rewrites eventType/adInfo before the reply comes
		final String event = eventType;
		// A Gson round trip gives a separate copy, so later edits to the shared adInfo do not
		// change what is re-saved on failure.
		final ReportParams params = new Gson().fromJson(new Gson().toJson(adInfo), ReportParams.class);

		RequestQueue.getInstance().add(signedUrl, ErrorResponse.class,
				new Response.Listener<ErrorResponse>() {

					@Override
					public void onResponse(ErrorResponse errResponse) {
						// 成功则不做任何处理

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// 再次存入缓存
						Prefs.saveUpload(event, params, context);
					}

				});
	}

	/**
	 * 获取上报事件url
	 */
	private String getEventUrl() {
		String uri = "";
		MonitorItem monitor = null;

		if (monitors != null && monitors.size() > 0) {
			// The match uses MonitorItem.equals against an item built from the event name.
			int index = monitors.indexOf(new MonitorItem(eventType));

			if (index >= 0) {
				monitor = monitors.get(index);
			}
		}

		if (monitor != null) {
			uri = monitor.getUrl();
		} else {// 写死的url
			// Events not listed here leave uri empty, and callers then skip the report.
			if (eventType.equals("adshow")) {
				uri = EventUrls.showUrl;
			} else if (eventType.equals("adclick")) {
				uri = EventUrls.clickUrl;
			} else if (eventType.equals("openapp")) {
				uri = EventUrls.openAppUrl;
			} else if (eventType.equals("closeapp")) {
				uri = EventUrls.closeAppUrl;
			} else if (eventType.equals("adget")) {
				uri = EventUrls.adGetUrl;
			} else if (eventType.equals("addownload")) {
				uri = EventUrls.addDownloadUrl;
			} else if (eventType.equals("adflush")) {
				uri = EventUrls.adFlushUrl;
			}
		}

		return uri;
	}

	private ReportParams buildAdInfo() {
		// On the first build, device and app fields that do not change between reports are filled
		// once.
		if (adInfo == null) {
			adInfo = new ReportParams();
			adInfo.setSdkId(AppConfig.sdkId);
			adInfo.setAppName(DeviceInfo.getAppName());
			adInfo.setPackageName(DeviceInfo.getPackageName());
			adInfo.setDeviceName(DeviceInfo.getModel());

			adInfo.setDeviceOs("0");
			adInfo.setDeviceVersion(DeviceInfo.getOsVersion());
			adInfo.setNetworkType(DeviceInfo.getNetworkType() + "");
			adInfo.setNetworkOperator(DeviceInfo.getSimOperator() == null ? "others"
					: DeviceInfo.getSimOperator());
			adInfo.setNetworkIp(DeviceInfo.getIpAddress());
			adInfo.setVersion(DeviceInfo.getVersionCode() + "");
			adInfo.setDt(System.currentTimeMillis() + "");
			adInfo.setActivePix(DeviceInfo.getScreenSize());
			adInfo.setImei(DeviceInfo.getDeviceId());
			adInfo.setMac(DeviceInfo.getMacAddress());
			adInfo.setGuid(UUID.randomUUID().toString());
		} else {
			adInfo.setNetworkType(DeviceInfo.getNetworkType() + "");
			adInfo.setNetworkOperator(DeviceInfo.getSimOperator() == null ? "others"
					: DeviceInfo.getSimOperator());
			adInfo.setNetworkIp(DeviceInfo.getIpAddress());
			adInfo.setVersion(DeviceInfo.getVersionCode() + "");
			adInfo.setDt(System.currentTimeMillis() + "");
			adInfo.setGuid(UUID.randomUUID().toString());
		}

		// For openapp and closeapp no ad fields are set. Any left from an earlier ad report stay
		// in adInfo, but buildSignedUrl does not send them for those events.
		if (eventType.equals("adget")) {
			adInfo.setAdFormat(adFormat + "");
		} else if (eventType.equals("adclick") || eventType.equals("adshow")
				|| eventType.equals("addownload")) {
			// Needs a non-null advertBean, which the show, click and download methods set first.
			adInfo.setAdAppId(advertBean.getAppId());
			adInfo.setAdUserId(advertBean.getUserId());
			adInfo.setAdFormat(adFormat + "");
			adInfo.setTransId(advertBean.getTransId());
		} else if (eventType.equals("adflush")) {
			// adAppId may be empty, and buildSignedUrl then omits ad_app_id.
			adInfo.setAdAppId(adAppId);
			adInfo.setAdFormat(adFormat + "");
		}

		return adInfo;
	}

	/**
	 * 对请求参数加签名
	 */
	private String buildSignedUrl(String uri) {
		StringBuilder result = new StringBuilder();

		// 应用名和运营商在签名后需以编码后的值放入url
		String appName = "";
		String networkOperator = "";

		try {
			appName = URLEncoder.encode(adInfo.getAppName(), "utf8");
			networkOperator = URLEncoder.encode(
					adInfo.getNetworkOperator(), "utf8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Values go in raw; only device_name loses its spaces, e.g. "Model X 1" becomes "ModelX1".
		result.append("sdk_id=" + adInfo.getSdkId() + "&");
		result.append("app_name=" + adInfo.getAppName() + "&");
		result.append("package_name=" + adInfo.getPackageName() + "&");
		result.append("device_name="
				+ (adInfo.getDeviceName().replace(" ", "") + "&"));
		result.append("device_os=" + adInfo.getDeviceOs() + "&");
		result.append("device_version=" + adInfo.getDeviceVersion() + "&");
		result.append("network_type=" + adInfo.getNetworkType() + "&");
		result.append("network_operator=" + adInfo.getNetworkOperator() + "&");
		result.append("network_ip=" + adInfo.getNetworkIp() + "&");
		result.append("version=" + adInfo.getVersion() + "&");
		result.append("dt=" + adInfo.getDt() + "&");
		result.append("active_pix=" + adInfo.getActivePix() + "&");
		result.append("guid=" + adInfo.getGuid() + "&");
		result.append("imei=" + adInfo.getImei() + "&");
		result.append("mac=" + adInfo.getMac());

		// Ad parameters follow mac and depend on the event, matching what buildAdInfo filled.
		if (eventType.equals("adget")) {
			result.append("&ad_format=" + adInfo.getAdFormat());
		} else if (eventType.equals("adclick") || eventType.equals("adshow")
				|| eventType.equals("addownload")) {
			result.append("&ad_app_id=" + adInfo.getAdAppId());
			result.append("&ad_user_id=" + adInfo.getAdUserId());
			result.append("&ad_format=" + adInfo.getAdFormat());
			result.append("&trans_id=" + adInfo.getTransId());
		} else if (eventType.equals("adflush")) {
			if (!TextUtils.isEmpty(adInfo.getAdAppId())) {
				result.append("&ad_app_id=" + adInfo.getAdAppId());
			}
			result.append("&ad_format=" + adInfo.getAdFormat());
		}

		String baseStr = result.toString();
		// The hash covers the raw query plus the secret; the secret goes only into the hashed
		// string, never into the URL.
		String allStr = baseStr + "&secret=" + AppConfig.secret;
		String hash = RequestQueue.hash(allStr);

		// Result has the form uri?query&sign=hash.
		String signedUrl = uri + "?" + baseStr + "&sign=" + hash;

		// 用编码后的应用名和运营商替换原值
		signedUrl = signedUrl.replace(
				"app_name=" + adInfo.getAppName() + "&", "app_name="
						+ appName + "&");

		// The encoded values are swapped in after hashing, so the sign covers the unencoded
		// app_name and network_operator; e.g. operator "A B" is signed as "A B" but sent as "A+B".
		signedUrl = signedUrl
				.replace("network_operator="
						+ adInfo.getNetworkOperator() + "&",
						"network_operator="
								+ networkOperator + "&");

		return signedUrl;
	}

	private boolean isNetworkConnected() {
		// A missing or disconnected network counts as offline.
		boolean isConnected = true;
		NetworkInfo netWorkInfo = NetUtils.NetworkState.getNetworkInfo(AppConfig.context);
		isConnected = netWorkInfo != null && netWorkInfo.isConnected();

		if (!isConnected) {
			// An offline report is stored under the current event for resendUploads, and the
			// caller then skips sending.
			Prefs.saveUpload(eventType, adInfo, context);
		}

		return isConnected;
	}

	/* ------- method for flush ------- */

	public final void processFlushResult(List<Integer> expired_id,
			List<AdvertBean> flush_ad) {
		// 先删除过期广告
		if (expired_id != null && expired_id.size() > 0) {
			// Expired ids are matched as strings against the cache keys.
			Map<String, String> map = Prefs.getCache(context);
			if (map != null && !map.isEmpty()) {
				for (Integer id : expired_id) {
					if (map.containsKey(String.valueOf(id))) { // 缓存中含有此id
						Prefs.removeCache(String.valueOf(id), context);
					}
				}
			}
		}

		// 再添加刷新的广告
		if (flush_ad != null && flush_ad.size() > 0) {
			Gson gson = new Gson();
			for (int i = 0; i < flush_ad.size(); i++) {
				AdvertBean ad = flush_ad.get(i);

				// 预缓存加载缓存图片
				ImageManager.getInstance().load(
						ad.getImageUrl(),
						ImageLoader.getImageListener(new ImageView(
								context), 0, 0));

				// Stored as JSON under the ad's app id, replacing any entry with the same key.
				Prefs.putCache(ad.getAppId(), gson.toJson(ad), context);
			}
		}
	}

	/* ------------------------- */

	public final AdDataListener getListener() {
		return listener;
	}

	public final void setListener(AdDataListener appDataListener) {
		this.listener = appDataListener;
	}

	/**
	 * Receives the refreshed ads from reportFlush when the format is 0.
	 */
	public interface AdDataListener {
		public void onSuccess(List list);
	}
}
