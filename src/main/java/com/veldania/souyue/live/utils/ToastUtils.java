/*
 * Keeps one shared Toast in a static field. Every show path cancels the toast held before it, then
 * stores and shows the new one. Calling makeText and then the no-argument show lets a caller build
 * a toast first and display it later.
 */
package com.veldania.souyue.live.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示：同一时刻只留一个 toast，新的替换旧的
 */
public class ToastUtils {
    /**
     * Holds the last toast made or shown until it is replaced, so show() can display it again.
     */
    private static Toast toast;

    public static void show(Context context, String text) {
        show(context, Toast.makeText(context, text, Toast.LENGTH_SHORT));
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, Toast newToast) {
        if (toast != null) {
            toast.cancel();
        }
        toast = newToast;
        toast.show();
    }

    public static void showToast(Context context, String text) { show(context, text); }
    public static void showToast(Context context, int resId) { show(context, resId); }
    public static void showToast(Context context, Toast newToast) { show(context, newToast); }

    public static void showLongToast(Context context, int resId) {
        show(context, Toast.makeText(context, resId, Toast.LENGTH_LONG));
    }

    /**
     * Prepares the toast that show() then displays.
     */
    public static Toast makeText(Context context, String text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        // Cancelling here means a toast still on screen disappears as soon as the next one is
        // prepared, before show() is called.
        toast = Toast.makeText(context, text, duration);
        return toast;
    }

    public static void show() {
        if (toast != null) {
            toast.show();
        }
    }
}
