/*
 * Returns the app's channel name, read from the live_app_channel string resource through the given
 * context.
 */
package com.veldania.souyue.live.utils;

import android.content.Context;

import com.veldania.souyue.live.R;

public class ChannelUtils {
    public static String getAppChannel(Context context) {
        return context.getString(R.string.live_app_channel);
    }
}
