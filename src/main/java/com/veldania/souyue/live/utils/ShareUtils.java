/*
 * Reads the build's environment and platform numbers from integer resources, and builds page
 * addresses by appending resource paths to the server address.
 */
package com.veldania.souyue.live.utils;

import android.content.Context;
import android.text.TextUtils;

import com.veldania.souyue.live.R;

/**
 * 环境、平台和本应用页面的地址，都来自设置（res/values/core.xml 与服务地址设置）
 */
public class ShareUtils {

    /** 0 和 3 测试，1 和 4 预发布，2 正式 */
    public static int getEnvironment(Context context) {
        return context.getResources().getInteger(R.integer.live_environment);
    }

    public static int getPlatform(Context context) {
        return context.getResources().getInteger(R.integer.live_platform);
    }

    /** System property souyue.server if set, else the string server_url. */
    public static String getServerUrl(Context context) {
        String server = System.getProperty("souyue.server");
        // An empty property counts as unset, so the resource value is used instead.
        return TextUtils.isEmpty(server) ? context.getString(R.string.server_url) : server;
    }

    /** 操作帮助页 */
    public static String getWebUrl(Context context) {
        // This is plain concatenation, so the server string and the path resource must supply any
        // slash between them, for example a server without a trailing slash and a path that starts
        // with one.
        return getServerUrl(context) + context.getString(R.string.live_help_path);
    }

    /** 充值页 */
    public static String getRechargeUrl(Context context) {
        return getServerUrl(context) + context.getString(R.string.live_recharge_path);
    }
}
