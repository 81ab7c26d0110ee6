// Stand-in for the maker's image-options helper (com.facebook.drawee.uil.g_2): builds the
// Universal Image Loader options ZSImageView loads with, around a placeholder.
package com.facebook.drawee.uil;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

public class g_2 {
    /** Placeholder while loading, for an empty url and on failure; cached in memory and on disk. */
    public static DisplayImageOptions c(Context context, int placeholderRes) {
        return builder(placeholderRes).build();
    }

    /** As c, drawn as a circle (the live page's head icon). */
    public static DisplayImageOptions d(Context context, int placeholderRes) {
        return builder(placeholderRes).displayer(new CircleBitmapDisplayer()).build();
    }

    private static DisplayImageOptions.Builder builder(int placeholderRes) {
        return new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes)
                .cacheInMemory(true).cacheOnDisk(true);
    }
}
