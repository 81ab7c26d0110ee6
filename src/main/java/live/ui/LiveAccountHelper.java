/*
 * Static bridge to the host app's callback object held by LiveSdkFacade. The getters read fields
 * of the current LiveTokenInfo, and the other methods forward login, sharing, web pages and
 * user-space navigation to that callback or to platform lookups. Nothing is cached, so every call
 * reads the callback's current state.
 */
package live.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.veldania.souyue.live.LiveSdkFacade;
import com.veldania.souyue.live.activity.CommonWebActivity;
import com.veldania.souyue.live.model.LiveShareInfo;
import com.veldania.souyue.live.model.LiveTokenInfo;
import com.veldania.souyue.live.utils.ChannelUtils;
import com.veldania.souyue.live.utils.ShareUtils;
import com.veldania.souyue.live.utils.ToastUtils;

/**
 * Function: 用户管理
 */

public class LiveAccountHelper {

    private static String logTag = LiveAccountHelper.class.getName();


    /**
     * Each getter fetches the token info afresh and falls back to its default only when the token
     * info itself is null; a null field value is returned as it is.
     */
    public static String getToken() {
        String token = "";
        LiveTokenInfo tokenInfo = getTokenInfo();
        if (tokenInfo != null) {
            token = tokenInfo.getToken();
        }
        return token;
    }

    public static String getUserName() {
        String userName = "";
        LiveTokenInfo tokenInfo = getTokenInfo();
        if (tokenInfo != null) {
            userName = tokenInfo.getUserName();
        }
        return userName;
    }

    public static String getNickName() {
        String nickName = "";
        LiveTokenInfo tokenInfo = getTokenInfo();
        if (tokenInfo != null) {
            nickName = tokenInfo.getNickName();
        }
        return nickName;
    }

    public static String getUserImage() {
        String userImage = "";
        LiveTokenInfo tokenInfo = getTokenInfo();
        if (tokenInfo != null) {
            userImage = tokenInfo.getUserImage();
        }
        return userImage;
    }

    public static String getUserId() {
        String userId = "";
        LiveTokenInfo tokenInfo = getTokenInfo();
        if (tokenInfo != null) {
            userId = tokenInfo.getUserId();
        }
        return userId;
    }

    public static String getOpenid() {
        String openid = "";
        LiveTokenInfo tokenInfo = getTokenInfo();
        if (tokenInfo != null) {
            openid = tokenInfo.getOpenid();
        }
        return openid;
    }

    public static String getOpid() {
        String opid = "";
        LiveTokenInfo tokenInfo = getTokenInfo();
        if (tokenInfo != null) {
            opid = tokenInfo.getOpid();
        }
        return opid;
    }
    public static String getPrivateKey() {
        String private_key = "";
        LiveTokenInfo tokenInfo = getTokenInfo();
        if (tokenInfo != null) {
            private_key = tokenInfo.getPrivate_key();
        }
        return private_key;
    }

    public static String getAppId() {
        String appid = "";
        LiveTokenInfo tokenInfo = getTokenInfo();
        if (tokenInfo != null) {
            appid = tokenInfo.getAppId();
        }
        return appid;
    }


    /**
     * The share callback must already be set on LiveSdkFacade, because it is dereferenced without
     * a check; every getter and forwarding method here relies on it.
     */
    private static LiveTokenInfo getTokenInfo() {
        return LiveSdkFacade.getInstance().getShareCallBack().getTokenInfo();
    }

    /**
     * 消息提示
     *
     * @param bodyString
     */
    public static void showMessage(Context context, String bodyString) {
        LiveSdkFacade.getInstance().getShareCallBack();
        ToastUtils.show(context, bodyString);
    }

    /**
     * 分享
     *
     * @param bodyString
     * @param title
     */
    public static void share(Context context, String bodyString, String title) {
        // share and openWebView both open a web page through the callback and differ only in the
        // last flag, which is false here and true there.
        LiveSdkFacade.getInstance().getShareCallBack().openWebPage(context, bodyString, title, false);
    }

    /**
     * sdk版本号
     */
    public static String getVersionName(Context context) {
        // The version string is looked up by resource name at runtime; if the package has no such
        // string, getIdentifier returns 0 and getString throws Resources.NotFoundException.
        return context.getResources().getString(context.getResources().getIdentifier("souyue_sdk_VersionName", "string", context.getPackageName()));
    }

    /**
     * 获取渠道号
     *
     * @param context
     */
    public static String getAppChannel(Context context) {
        return ChannelUtils.getAppChannel(context);
    }


    /**
     * 获取手机型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * @param context
     * @param userId  用户id
     */
    public static void openUserSpace(Context context, long userId) {
        // The user id is passed as a long to the host callback, which opens that user's page.
        LiveSdkFacade.getInstance().getShareCallBack().openUserSpace(context, userId);
    }

    /**
     * 操作帮助页
     */
    public static void openHelpPage(Activity context, int result) {
        // The page URL comes from ShareUtils.getWebUrl for this context and is shown in
        // CommonWebActivity.
        CommonWebActivity.invoke(context, ShareUtils.getWebUrl(context), "", 1);
    }


    public static void onCreateHook(Activity activity) {
    }

    public static void onDestroyHook(Activity activity) {
    }



    /******************************LoginCache用户操作接口************/

    /**
     * 用户是否登录
     */
    public static boolean isLogined() {
        // Login state is owned by the host app, and this class keeps none.
        return LiveSdkFacade.getInstance().getShareCallBack().isLogined();
    }

    /**
     * 登录回跳
     *
     * @param context
     */
    public static void openLogin(Context context) {
        LiveSdkFacade.getInstance().getShareCallBack().openLogin(context);
    }

    public static void openLoginActivity(Activity context, int requestCode) {
        // Uses the same openLogin call as openLogin(Context), passing the activity as the context.
        LiveSdkFacade.getInstance().getShareCallBack().openLogin(context);
    }

    /**
     * 打开网页
     *
     * @param context
     * @param url
     */
    public static void openWebView(Context context, String url, String title) {
        LiveSdkFacade.getInstance().getShareCallBack().openWebPage(context, url, title, true);

    }

    /***********************Liveing操作********************/

    /**
     * 直播间分享
     *
     * @param liveShareInfo
     */
    public static void shareLive(LiveShareInfo liveShareInfo) {
        // Live-room sharing goes straight to the host callback with the given share info.
        LiveSdkFacade.getInstance().getShareCallBack().shareLive(liveShareInfo);
    }

}
