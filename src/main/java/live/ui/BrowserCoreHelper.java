/*
 * Switches on cookie acceptance in the process-wide WebView cookie manager, a setting that applies
 * to every WebView in the app.
 */
package live.ui;

import android.content.Context;
import android.webkit.CookieManager;

/**
 * 浏览器内核的准备：在打开任何网页之前让 WebView 接受 cookie，网页登录态才能保留
 */
public final class BrowserCoreHelper {
    public static void init(Context context) {
        CookieManager.getInstance().setAcceptCookie(true);
    }
}
