/*
 * Supplies the fixed IM account type and reads the IM app id from the live_im_app_id integer
 * resource.
 */
package com.veldania.souyue.live.utils;

import android.content.Context;

import com.veldania.souyue.live.R;

/**
 * IM 账号设置
 */
public class ImUtils {
    public static final int accountType = 1;

    public static int getAppId(Context context) {
        return context.getResources().getInteger(R.integer.live_im_app_id);
    }
}
