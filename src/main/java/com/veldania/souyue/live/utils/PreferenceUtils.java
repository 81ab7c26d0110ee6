/*
 * Stores and reads long values in one private preferences file through static helpers; each call
 * opens the file by name from the given context.
 */
package com.veldania.souyue.live.utils;

import android.content.Context;

/**
 * 直播 SDK 的 SharedPreferences
 */
public class PreferenceUtils {
    private static final String PREFS = "live_preferences";
    private static PreferenceUtils instance;

    public static synchronized PreferenceUtils getInstance() {
        if (instance == null) {
            instance = new PreferenceUtils();
        }
        return instance;
    }

    public static void putLong(Context context, String key, long value) {
        // apply() writes to disk in the background, while a getLong right after it already sees
        // the new value in memory.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(key, defValue);
    }
}
