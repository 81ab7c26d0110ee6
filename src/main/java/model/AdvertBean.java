package model;

/**
 * One ad as the flush reply gives it; appId is the ad's id (its cache key).
 */
public class AdvertBean {
	/**
	 * Gson fills these from JSON keys of the same name, so renaming a field stops it being read.
	 */
	private String appId;
	private String userId;
	private String transId;
	private String imageUrl;

	public String getAppId() { return appId; }
	public String getUserId() { return userId; }
	public String getTransId() { return transId; }
	public String getImageUrl() { return imageUrl; }
}
