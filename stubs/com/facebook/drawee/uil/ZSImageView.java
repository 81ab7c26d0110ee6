// Stand-in for the maker's image view (com.facebook.drawee.uil.ZSImageView): an ImageView whose
// a(url, options) hands the load to Universal Image Loader.
package com.facebook.drawee.uil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ZSImageView extends ImageView {
    public ZSImageView(Context context) {
        super(context);
    }

    public ZSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows url through UIL (placeholder while loading, for an empty url and on failure). */
    public void a(String url, DisplayImageOptions options) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, this, options);
        } else {
            setImageDrawable(options.getImageForEmptyUri(getResources()));
        }
    }
}
