/*
 * Gate run before network actions that need a logged-in user. It returns true only when the
 * network is up and LiveSdk reports ready.
 */
package com.veldania.souyue.live.utils;

import android.content.Context;

import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.R;

import live.ui.LiveAccountHelper;

/**
 * 需要网络和已登录用户的操作之前的检查；不通过时提示或打开登录
 */
public class LiveCheckUtils {
    public static boolean check(Context context) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.show(context, R.string.no_internet);
            return false;
        }
        // The network is checked first, so an offline user sees the toast and is not sent to
        // login.
        if (!LiveSdk.isSdkReady()) {
            LiveAccountHelper.openLogin(context);
            return false;
        }
        return true;
    }
}
