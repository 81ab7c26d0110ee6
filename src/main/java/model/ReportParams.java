/*
 * Mutable holder for one ad report's values; every field is a String with a plain getter and
 * setter and no checks, so any field may be null. The ad fields stay null on reports not tied to
 * an ad, and the open-app report reaches the server without ad_app_id. Kept reports are stored as
 * JSON of this class and parsed back before resending, so field names are part of that stored
 * data.
 */
package model;

/**
 * The parameters of one report, as buildSignedUrl puts them into the URL.
 */
public class ReportParams {
	/**
	 * Sent as sdk_id; in the tests it equals AppConfig.sdkId as set by SdkInitializer.init.
	 */
	private String sdkId;
	private String appName;
	private String packageName;
	private String deviceName;
	private String deviceOs;
	private String deviceVersion;
	private String networkType;
	private String networkOperator;
	private String networkIp;
	private String version;
	private String dt;
	private String activePix;
	private String imei;
	private String mac;
	private String guid;
	/**
	 * Copied from the ad's appId: a click on ad 2 arrives with ad_app_id 2.
	 */
	private String adAppId;
	/**
	 * From the ad's userId, sent as ad_user_id; ad 2 carries u2.
	 */
	private String adUserId;
	/**
	 * The format number passed to the report call, as text: reportClick(ad, 0) arrives with
	 * ad_format 0.
	 */
	private String adFormat;
	/**
	 * From the ad's transId, sent as trans_id; ad 1 carries t1.
	 */
	private String transId;

	public String getSdkId() { return sdkId; }
	public void setSdkId(String sdkId) { this.sdkId = sdkId; }
	public String getAppName() { return appName; }
	public void setAppName(String appName) { this.appName = appName; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getDeviceName() { return deviceName; }
	public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
	public String getDeviceOs() { return deviceOs; }
	public void setDeviceOs(String deviceOs) { this.deviceOs = deviceOs; }
	public String getDeviceVersion() { return deviceVersion; }
	public void setDeviceVersion(String deviceVersion) { this.deviceVersion = deviceVersion; }
	public String getNetworkType() { return networkType; }
	public void setNetworkType(String networkType) { this.networkType = networkType; }
	public String getNetworkOperator() { return networkOperator; }
	public void setNetworkOperator(String networkOperator) { this.networkOperator = networkOperator; }
	public String getNetworkIp() { return networkIp; }
	public void setNetworkIp(String networkIp) { this.networkIp = networkIp; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	public String getDt() { return dt; }
	public void setDt(String dt) { this.dt = dt; }
	public String getActivePix() { return activePix; }
	public void setActivePix(String activePix) { this.activePix = activePix; }
	public String getImei() { return imei; }
	public void setImei(String imei) { this.imei = imei; }
	public String getMac() { return mac; }
	public void setMac(String mac) { this.mac = mac; }
	public String getGuid() { return guid; }
	public void setGuid(String guid) { this.guid = guid; }
	public String getAdAppId() { return adAppId; }
	public void setAdAppId(String adAppId) { this.adAppId = adAppId; }
	public String getAdUserId() { return adUserId; }
	public void setAdUserId(String adUserId) { this.adUserId = adUserId; }
	public String getAdFormat() { return adFormat; }
	public void setAdFormat(String adFormat) { this.adFormat = adFormat; }
	public String getTransId() { return transId; }
	public void setTransId(String transId) { this.transId = transId; }
}
