/*
 * Entry point for SDK setup: init passes the context, SDK id and secret to AppConfig.init, and
 * release passes teardown to AppConfig.release. Both are static, so the lazily built singleton is
 * not needed to call them.
 */
package advert;

import android.content.Context;

import config.AppConfig;

/**
 * sdk初始化
 */
public class SdkInitializer {

	private static SdkInitializer instance;

	private SdkInitializer() {
	}

	public static SdkInitializer getInstance() {
		/*
		 * 加锁，双重检查
		 */
		if (instance == null) {
			synchronized (SdkInitializer.class) {
				if (instance == null) {
					instance = new SdkInitializer();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化sdk config
	 * @param context
	 * @param sdkId
	 * @param secret
	 */
	public static void init(Context context, String sdkId, String secret) {
		AppConfig.init(context, sdkId, secret);
	}

	/**
	 * sdk释放
	 */
	public static void release() {
		AppConfig.release();
	}

}
