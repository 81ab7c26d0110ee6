/*
 * Logs the current user in and out of the TIM messaging service through TIMManager. login uses the
 * signature cached in MySelfInfo; when there is none, fetchSign requests one, caches it with the
 * nickname and avatar, and calls login(false) again. A successful login then logs in and starts
 * the audio/video controller, notifies the listener and pushes the nickname and avatar through
 * ProfileManager. Login errors and server errors re-enter fetchSign(true) while loginRetryCount is
 * at most 1, and that counter only grows on forced fetches.
 */
package live.ui;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMUserProfile;
import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.avcontrollers.AvControlInstance;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.SignRequest;
import com.veldania.souyue.live.net.resp.LiveGetSignResp;
import com.veldania.souyue.live.utils.ImUtils;
import com.veldania.souyue.live.utils.SxbLog;
import com.veldania.souyue.live.utils.ToastUtils;

import view.LiveWallListener;
import view.LoginListener;
import view.LogoutView;
import view.ProfileUpdateListener;

/**
 * 主要用来实现IM登陆登出操作的
 */
public class ImLoginManager extends BaseImHelper{

      final static String logTag = ImLoginManager.class.getSimpleName();
      Context    context;
      /**
       * Counts forced signature fetches, and this class never resets it. From 0, a first login
       * error fetches again (count 1), a second also fetches (count 2), and a third reports
       * loginFail, so there are at most two refetches.
       */
      int        loginRetryCount;
      /**
       * Success reaches both loginView and loginCallback, but only loginView is told of failures.
       */
      LiveWallListener
             loginView;
      LoginListener
             loginCallback;

      ProfileManager                imHelper;

      private int                   loginState = -1;
    private LogoutView logoutView;

    public ImLoginManager(Context context) {
        super();
        init(context);
    }

    public ImLoginManager(Context context, LiveWallListener loginView) {
        super();
          init(context);
        this.loginView = loginView;
    }

    public ImLoginManager(Context context, LoginListener loginCallback) {
        super();
        init(context);
        this.loginCallback = loginCallback;
    }

    private void init(Context context) {
          this.context = context;
          this.imHelper = new ProfileManager(new ProfileListener());
    }

    public ImLoginManager(Context context, LogoutView logoutView) {
        super();
        init(context);
        this.logoutView = logoutView;
    }

    /************************* 用户信息变更回调 ****************************/
    final class ProfileListener implements ProfileUpdateListener{

        @Override
        public final void updateProfileInfo(TIMUserProfile userProfile) {
        }

    }

    /**
     * 登陆，没有签名时先从后台获取签名
     * @param isForce
     */
    public void login(final boolean isForce) {
        final String sigId = MySelfInfo.getInstance().getSignId();
        if ( TextUtils.isEmpty(sigId)){
            ImLoginManager.this.fetchSign(isForce);
        }else {
            //用户信息
            final String userId = (TextUtils.isEmpty(MySelfInfo.getInstance().getId())?LiveAccountHelper.getUserId():MySelfInfo.getInstance().getId());
            // userId, nickName and userImage each fall back to the LiveAccountHelper value when
            // the MySelfInfo field is empty.
            final String nickName = (TextUtils.isEmpty(MySelfInfo.getInstance().getNickname())?LiveAccountHelper.getNickName():MySelfInfo.getInstance().getNickname());
            final String userImage = (TextUtils.isEmpty(MySelfInfo.getInstance().getAvatar())?LiveAccountHelper.getUserImage():MySelfInfo.getInstance().getAvatar());

            // The notifier is added before each login; logout and reLogin remove it again.
            TIMManager.getInstance().addMessageListener(ImMessageNotifier.getInstance());
            TIMUser user = new TIMUser();

            //设置AccountType
            int appId = ImUtils.getAppId(context);
            user.setAccountType(String.valueOf(ImUtils.accountType));
            //设置SdkAppId
            user.setAppIdAt3rd(String.valueOf(appId));
            user.setIdentifier(userId);

            TIMManager.getInstance().login(
                    appId,
                    user,
                    sigId,
                    new TIMCallBack() {
                        @Override
                        public void onSuccess() {
                            SxbLog.e(logTag, "imLogin success userId:" + userId +",nickname:"+nickName);
                            LiveSdk.setIsTLSLoginSuccess(context,true);

                            SxbLog.e(logTag, "");
                            int appId = ImUtils.getAppId(context);
                            // Audio/video login starts only after IM login succeeds and reuses the
                            // same appId and user id; startAv follows it.
                            AvControlInstance.getInstance().login(appId,
                                    ImUtils.accountType + "",
                                    userId);

                            //开启音视频
                            AvControlInstance.getInstance().startAv();

                            if (loginView != null) {
                                loginView.loginSucc();
                            }
                            if (loginCallback != null) {
                                loginCallback.loginSucc();
                            }

                            //进行使用IM一些基本设置
                            imHelper.setNickName(nickName);
                            imHelper.setUserImage(userImage);
                        }

                        @Override
                        public void onError(int code, String desc) {
                            SxbLog.e(logTag, "IMLogin fail ：" + code + " msg " + desc);
                            ToastUtils.show(context,ToastBuilder.build(context, desc, code));
                            LiveSdk.setIsTLSLoginSuccess(context,false);

                            // For this code a logout is also started, and its success clears the
                            // cached profile and stops audio/video; the retry below does not wait
                            // for it.
                            if (code == 6023) {
                                logout();
                            }

                            // fetchSign(true) raises loginRetryCount, so this branch can run at
                            // most twice per instance.
                            if (loginRetryCount <= 1) {
                                fetchSign(true);
                            } else if (loginView != null) {
                                loginView.loginFail();
                            }
                        }


                    });
        }
    }

    /**
     * 从后台获取签名
     * @param isForce
     * 是否强制获取签名
     */
    public void fetchSign(boolean isForce){

        // Only forced fetches count toward the retry limit, so a first fetch from an empty
        // signature with isForce false leaves the counter alone.
        if (isForce) {
            loginRetryCount++;
        }
        String userId = LiveAccountHelper.getUserId();

        // The id is stored before the request, so the login that follows reads the same id the
        // signature was requested for.
        MySelfInfo.getInstance().setId(userId);

        // 1006: 获取签名的请求类型
        SignRequest signRequest = new SignRequest(1006, new HttpResponseListener() {
            @Override
            public void onHttpResponse(HttpResponse response) {
                LiveGetSignResp liveGetSignResp = (LiveGetSignResp)response.getData();
                // Neither a null body nor an empty signature retries or calls loginFail; only a
                // non-empty signature leads on to login.
                if (liveGetSignResp != null) {
                    String sigId = liveGetSignResp.getSignId();
                    if (!TextUtils.isEmpty(sigId)) {
                        MySelfInfo.getInstance().setSignId(sigId);
                        MySelfInfo.getInstance().setNickname(LiveAccountHelper.getNickName());
                        MySelfInfo.getInstance().setAvatar(LiveAccountHelper.getUserImage());
                        //缓存签名
                        MySelfInfo.getInstance().writeToCache(context);
                        // login(false) now finds the cached signature and goes straight to
                        // TIMManager.
                        login(false);
                    } else {
                        ToastUtils.show(context, "");
                    }

                }
            }

            @Override
            public void onHttpError(HttpResponse response) {
                // Only a head status of 500 is retried, and it is bound by the same count limit as
                // login errors.
                if (response.getData().getHeadStatus() == 500 && loginRetryCount <= 1) {
                    fetchSign(true);
                } else if (loginView != null) {
                    loginView.loginFail();
                }
            }
        });

        // The second parameter is 1 for a forced fetch and 0 otherwise.
        signRequest.setParams(userId,isForce?1:0);
        RequestManager.getInstance().sendRequest(context, signRequest);
    }

    /**
     * 重新登陆
     */
    public void reLogin() {
        // The notifier is removed here and added back inside login, so it is registered again once
        // the new session starts.
        TIMManager.getInstance().removeMessageListener(ImMessageNotifier.getInstance());
        SxbLog.d(logTag, "reLogin");
        //直接退出login
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // A failed logout still leads to login, without stopping audio/video first.
                login(false);
            }

            @Override
            public void onSuccess() {
                SxbLog.d(logTag, "IMLogout succ !");
                AvControlInstance.getInstance().stopAv();
                // 登出完成后再登录, 以免迟到的登出结束新的会话
                login(false);
            }
        });

    }

    /**
     * 退出登陆
     */
    public void logout() {
        // On logout error only a log is written; the cached profile and audio/video state stay as
        // they were.
        TIMManager.getInstance().removeMessageListener(ImMessageNotifier.getInstance());
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                SxbLog.e(logTag, "IMLogout fail ：" + code + " msg " + desc);
            }

            @Override
            public void onSuccess() {
                SxbLog.d(logTag, "IMLogout succ !");
                MySelfInfo.getInstance().clearCache(context);
                AvControlInstance.getInstance().stopAv();
            }
        });
    }


}
