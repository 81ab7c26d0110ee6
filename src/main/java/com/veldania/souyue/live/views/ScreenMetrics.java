package com.veldania.souyue.live.views;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen's density and size in pixels.
 */
public final class ScreenMetrics {
    /**
     * Pixels per dp: at 2.0, 28dp is 56 px.
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }
}
