package com.veldania.juli.advert;

import android.content.Context;
import android.widget.ImageView;

/**
 * The banner AdvertFactory hands out: an image view for an ad's picture.
 */
public class BannerView extends ImageView {

	/**
	 * This is the only constructor, so the view can only be built in code, not inflated from XML.
	 */
	public BannerView(Context context) {
		super(context);
	}
}
