/*
 * Application entry that starts the live SDK, with the host's callbacks, and the ad SDK and its
 * reporter when the process starts.
 */
package com.veldania.souyue;

import android.app.Application;

import com.veldania.souyue.live.LiveSdkFacade;

import adreport.AdReporter;
import advert.SdkInitializer;

/**
 * 宿主应用：启动时初始化直播sdk和广告sdk
 */
public class SouyueApplication extends Application {

    private static SouyueApplication instance;

    public static SouyueApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDKs start, so getInstance already works when callbacks such as shareLive
        // use it.
        instance = this;
        LiveSdkFacade.initSdk(this);
        LiveSdkFacade.getInstance().setShareCallBack(new HostShareCallBack());
        SdkInitializer.init(this, getString(R.string.ad_sdk_id), getString(R.string.ad_sdk_secret));
        AdReporter.init(this);
    }
}
