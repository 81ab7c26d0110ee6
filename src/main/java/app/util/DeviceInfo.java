/*
 * Reads device, app, network and display facts from Android system services through the static
 * context in AppConfig. The window manager, telephony manager, package manager and a shared
 * DisplayMetrics are fetched once when the class loads, so AppConfig.context must be set before
 * any member is first used. Each getter works on its own. Network type is reduced to a small int
 * code, and screen sizes come back as "width,height" strings. Failed version, real-size and status
 * bar lookups fall back to default values instead of throwing.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import config.AppConfig;

public final class DeviceInfo {

    /**
     * Shared by getScreenSize and getRealScreenSize, which both ask it for the default display.
     */
    public static WindowManager windowManager = (WindowManager) AppConfig.context.getSystemService(Context.WINDOW_SERVICE);
    /**
     * One instance is overwritten by every call to getScreenSize or getRealScreenSize, so it holds
     * the metrics of the latest call and is shared by all callers.
     */
    public static DisplayMetrics displayMetrics = new DisplayMetrics();
    //手機管理器
    private static TelephonyManager telephony = (TelephonyManager) AppConfig.context.
            getSystemService(Context.TELEPHONY_SERVICE);
    //取得package管理器
    private static PackageManager packageManager = AppConfig.context.getPackageManager();

    public static String getModel() {
        return Build.MODEL;
    }

    //取得Android版本
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    //取得應用程式版本碼
    public static int getVersionCode() {
        // Stays 0 when the package lookup fails with NameNotFoundException.
        int versionCode = 0;
        try {
            //這邊的Context.MODE_PRIVATE值為0
            versionCode = packageManager.getPackageInfo(AppConfig.context.getPackageName(), Context.MODE_PRIVATE).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }

    public static String getDeviceId() {
        return telephony.getDeviceId();
    }

    //手機網路型態
    public static int getNetworkType() {
        // Stays empty when there is no connected network or its type is neither Wi-Fi nor mobile,
        // which ends as -1 below.
        String networkTypeName = "";
        final ConnectivityManager connMgr = (ConnectivityManager) AppConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();

        if(activeInfo!=null && activeInfo.isConnected()){
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkTypeName = "WIFI";
            } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The subtype name is set first so the default branch can still classify by name
                // when the numeric subtype is not listed.
                networkTypeName = activeInfo.getSubtypeName();
                switch (activeInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    // The cases fall through with no break, so EDGE, GPRS and CDMA land on the
                    // same "2G" assignment as 1xRTT and IDEN.
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        //GPRS、EDGE和CDMA是2.5G网络，属于2G时代
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        //1xRRT和IDEN是2.5G网络，属于2G时代
                        networkTypeName = "2G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        //UMTS、HSUPA、HSDPA、HSPA、HSPAP、EHRPD、EVDO_0、EVDO_B和EVDO_A都被视为3G联网方式,归属为3G时代
                        networkTypeName="3G";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        //LTE是3G到4G的联网方式的过渡，称作3.9G；
                        networkTypeName="4G";
                        break;

                    // Unlisted subtypes keep their name, and only these three names become "3G";
                    // for example "WCDMA" becomes "3G" and then code 1, while any other name maps
                    // to -1.
                    default:
                        //TD-SCDMA、WCDMA、CDMA2000无论代表什么，都是3G网络，归属为3G时代
                        if (networkTypeName.equalsIgnoreCase("TD-SCDMA")
                                || networkTypeName.equalsIgnoreCase("WCDMA")
                                || networkTypeName.equalsIgnoreCase("CDMA2000")) {
                            networkTypeName = "3G";
                        }

                }
            }
        }

        // Codes are WIFI 0, 3G 1, 4G 2, 2G 3 and -1 for anything else, so they do not rise with
        // network generation.
        int dataNetworkType = -1;
        if("WIFI".equals(networkTypeName)){
            dataNetworkType = 0;
        }else if("2G".equals(networkTypeName)){
            dataNetworkType = 3;
        }else if("3G".equals(networkTypeName)){
            dataNetworkType = 1;
        }else if("4G".equals(networkTypeName)){
            dataNetworkType = 2;
        }

        return dataNetworkType;
    }

    public static String getSimOperator() {
        return telephony.getSimOperatorName();
    }

    //抓Macaddress
    public static String getMacAddress(){
        WifiManager wifi = (WifiManager)AppConfig.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    //抓手機IP,ipv4
    public static String getIpAddress(){
        WifiManager wifi = (WifiManager)AppConfig.context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // The Wi-Fi IPv4 address comes as an int, and Formatter turns it into dotted form.
        return Formatter.formatIpAddress(info.getIpAddress());
    }

    //取得應用程式的packageName
    public static String getPackageName(){
        return AppConfig.context.getPackageName();
    }

    //取得應用程式名稱
    public static String getAppName(){
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            // Uses the application context's package manager, not the static field.
            packageManager = AppConfig.context.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(AppConfig.context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        return (String) packageManager.getApplicationLabel(applicationInfo);
    }

    //不包含底部的Navigation bar, getResources().getDisplayMetrics()
    public static String getScreenSize() {
        // Refills the shared displayMetrics, then formats it, for example "1080,1920".
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels + "," + displayMetrics.heightPixels;
    }

    //包含底部的Navigation bar
    public static String getRealScreenSize(){
        Display display = windowManager.getDefaultDisplay();
        // Fills the shared metrics first, so the catch branch has a size to return.
        display.getMetrics(displayMetrics);

        Class c;
        DisplayMetrics dm = new DisplayMetrics();

        try {
            // getRealMetrics is reached by reflection, and any failure to find or invoke it falls
            // to the plain metrics.
            c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);

            return dm.widthPixels + "," + dm.heightPixels;
        } catch (Exception e) {
            return displayMetrics.widthPixels + "," + displayMetrics.heightPixels;
        }
    }

    //取得上方的Status bar height
    public static int getStatusBarHeight() {
        // Pixel height returned when the reflective lookup below fails.
        int statusBarHeight = 38;

        try {
            // Reads the status_bar_height field of the internal dimen class. The instance exists
            // only to pass to field.get, and the value is parsed from its text into a resource id.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resId = Integer.parseInt(field.get(obj).toString());
            // Resolves the dimension resource into pixels for the current screen density.
            statusBarHeight = AppConfig.context.getResources().getDimensionPixelSize(resId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return statusBarHeight;
    }
}
