/*
 * Lazily created singleton plus static factories for AdManager and BannerView; the factories are
 * static, so no instance is needed to call them.
 */
package advert;

import android.content.Context;

import com.veldania.juli.advert.AdManager;
import com.veldania.juli.advert.BannerView;

public class AdvertFactory {

	private static AdvertFactory instance;

	private AdvertFactory() {
	}

	public static AdvertFactory getInstance() {
		/*
		 * 加锁，双重检查
		 */
		if (instance == null) {
			synchronized (AdvertFactory.class) {
				if (instance == null) {
					instance = new AdvertFactory();
				}
			}
		}
		return instance;
	}

	/**
	 * Each call returns a new AdManager for the given context; nothing is cached.
	 */
	public static AdManager createAdManager(Context context) {
		return new AdManager(context);
	}

	public static BannerView createBannerView(Context context) {
		return new BannerView(context);
	}

}
