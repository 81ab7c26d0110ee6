/*
 * Gives the host app one entry point to the live module, as a lazily created singleton. initSdk
 * runs LiveSdk.init, and setShareCallBack stores the host's callback; both must happen before
 * openLiveList or openCommunityList, which throw NullPointerException otherwise. Each open call
 * first copies the current account from LiveAccountHelper into MySelfInfo and then starts the list
 * or community activity. Logout is handed to LiveSdk.
 */
package com.veldania.souyue.live;

import android.content.Context;

import com.veldania.souyue.live.activity.CommunityListActivity;
import com.veldania.souyue.live.activity.LiveNewListActivity;
import com.veldania.souyue.live.model.LiveShareInfo;
import com.veldania.souyue.live.model.LiveTokenInfo;
import com.veldania.souyue.live.model.MySelfInfo;

import live.ui.LiveAccountHelper;

public class LiveSdkFacade {

    private static final String logTag = LiveSdkFacade.class.getName();

    private static LiveSdkFacade instance = null;

    private ShareCallBack shareCallBack;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public synchronized static LiveSdkFacade getInstance() {
        if (instance == null) {
            instance = new LiveSdkFacade();
        }
        return instance;
    }

    private LiveSdkFacade() {

    }

    /**
     * The shown code only stores and returns this callback; checkInitialized requires it to be
     * set.
     */
    public final void setShareCallBack(ShareCallBack shareManagerCallBack) {
        this.shareCallBack = shareManagerCallBack;
    }

    public final ShareCallBack getShareCallBack() {
        return this.shareCallBack;
    }

    public interface ShareCallBack {
        boolean openWebPage(Context context, String url, String title, boolean refresh);

        boolean isLogined();

        void shareLive(LiveShareInfo shareInfo);

        boolean openUserSpace(Context context, long userId);

        void openLogin(Context context);

        LiveTokenInfo getTokenInfo();
    }

    /***
     * 在application中进行初始化，加载必要的资源
     * 
     * @param context
     */
    public static void initSdk(Context context) {

        LiveSdk.init(context);
    }

    /**
     * Writes the same MySelfInfo fields that HomeNewLiveFragment's constructor fills from the
     * account holder.
     */
    public static void setUserInfo(String id, String nickName, String portraitUrl) {
        MySelfInfo.getInstance().setId(id);
        MySelfInfo.getInstance().setAvatar(portraitUrl);
        MySelfInfo.getInstance().setNickname(nickName);
    }

    /***
     * 依赖初始化方法，主要初始化检查
     * 
     * @return
     */
    private boolean checkInitialized() {
        // This method either throws or returns true, so the early return in each caller is reached
        // only if it is changed to return false. Both checks raise the same exception and message,
        // so the message does not show which step was missed.
        if (!LiveSdk.sdkInitialized) {
            throw new NullPointerException("sdk 尚未初始化");
        }
        if (shareCallBack == null) {
            throw new NullPointerException("sdk 尚未初始化");
        }
        // 每次都刷新用户身份
        setUserInfo(LiveAccountHelper.getUserId(), LiveAccountHelper.getNickName(),
                LiveAccountHelper.getUserImage());
        return true;
    }

    /***
     * 主要是直播列表的功能
     * 
     * @param context
     */
    public final void openLiveList(Context context) {
        if (!checkInitialized()) {
            return;
        }
        // Runs after checkInitialized has refreshed MySelfInfo, so the list opens with the current
        // account.
        LiveNewListActivity.invoke(context);
    }

    /***
     * 主要是社区相关的功能
     * 
     * @param context
     * @param srpId
     * @param srpTitle
     */
    public final void openCommunityList(Context context, String srpId, String srpTitle) {
        if (!checkInitialized()) {
            return;
        }
        CommunityListActivity.invoke(context, srpId, srpTitle);
    }

    /**
     * Static, so it works without getInstance or the init checks that the open methods need.
     */
    public static void logout(Context context){
        LiveSdk.logout(context);
    }

}
