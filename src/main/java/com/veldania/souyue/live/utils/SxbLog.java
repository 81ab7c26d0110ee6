/*
 * Thin static wrappers over android.util.Log; log is a second name for the debug level, and info
 * writes at info level.
 */
package com.veldania.souyue.live.utils;

import android.util.Log;

/**
 * 日志：各级别交给 android.util.Log
 */
public class SxbLog {
    public static void v(String tag, String msg) { Log.v(tag, msg); }
    public static void d(String tag, String msg) { Log.d(tag, msg); }
    public static void log(String tag, String msg) { Log.d(tag, msg); }
    public static void info(String tag, String msg) { Log.i(tag, msg); }
    public static void e(String tag, String msg) { Log.e(tag, msg); }
}
