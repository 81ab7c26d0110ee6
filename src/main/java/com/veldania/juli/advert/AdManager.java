package com.veldania.juli.advert;

import android.content.Context;

/**
 * The ad manager AdvertFactory hands out, bound to the application context.
 */
public class AdManager {
	private final Context context;

	public AdManager(Context context) {
		// The application context lets the manager outlive the activity that created it.
		this.context = context.getApplicationContext();
	}
}
