/*
 * Holds process-wide static state for the live module: an init flag, the application context, the
 * app version name and a TLS login flag. init prepares the browser helper, the X5 environment and
 * the shared ImageLoader, and must run before getAppContext or getVersionName return non-null.
 * Logging out either ends the TLS session through ImLoginManager or just clears the MySelfInfo
 * identity. isSdkReady follows LiveAccountHelper's login and is separate from the TLS flag, so
 * callers check both.
 */
package com.veldania.souyue.live;

import android.content.Context;

import com.tencent.smtt.sdk.QbSdk;
import com.veldania.souyue.live.model.MySelfInfo;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import live.ui.BrowserCoreHelper;
import live.ui.ImLoginManager;
import live.ui.LiveAccountHelper;

public final class LiveSdk {

    public static boolean sdkInitialized = false;

    public static void init(Context context) {

        // LiveSdkFacade.checkInitialized throws unless this flag is true.
        sdkInitialized = true;

        BrowserCoreHelper.init(context);

        // tencent x5 浏览器sdk
        QbSdk.initX5Environment(context, null);

        versionName = LiveAccountHelper.getVersionName(context);

        appContext = context;

        // Three loader threads at priority 3, one decoded size per image in memory, a disk cache
        // of up to 500 files named by MD5, and an LRU memory cache of one eighth of max heap, e.g.
        // 256 MB max gives 32 MB.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext()).threadPoolSize(3)
                .threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileCount(500)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .memoryCache(new LruMemoryCache((int) (Runtime.getRuntime().maxMemory() / 8))).build();
        ImageLoader.getInstance().init(config);

    }

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    private static String versionName;

    public static void logout(Context context) {
        // With a TLS session, clearing the flag also runs clearUserInfo, then the IM logout
        // follows; without one, only the identity is cleared.
        if (tlsLoginSuccess) {
            setIsTLSLoginSuccess(context, false);
            new ImLoginManager(context).logout();
        } else {
            clearUserInfo(context);
        }
    }

    private static boolean tlsLoginSuccess = false;

    public static void setIsTLSLoginSuccess(Context context, boolean loginSuccess) {
        tlsLoginSuccess = loginSuccess;

        // A failed or ended login always wipes the stored identity, so only a successful login
        // keeps it.
        if (!loginSuccess) {
            clearUserInfo(context);
        }
    }

    private static void clearUserInfo(Context context) {

        MySelfInfo.getInstance().setSignId("");

        MySelfInfo.getInstance().setId("");

        MySelfInfo.getInstance().clearCache(context);
    }

    public static boolean isTlsLoggedIn() {
        return tlsLoginSuccess;
    }

    public static boolean isIdApproved() {
        // An id status other than 1 or 0 makes both this and isIdUnset false.
        return MySelfInfo.getInstance().getIdStatus() == 1;
    }

    public static boolean isIdUnset() {
        return MySelfInfo.getInstance().getIdStatus() == 0;
    }

    public static boolean isSdkReady() {
        return LiveAccountHelper.isLogined();
    }

    public static String getVersionName() {
        return versionName;
    }
}
