/*
 * Implements the live SDK's callbacks with the host's own screens and session. Web pages and user
 * spaces open in CommonWebActivity, and sharing goes through the system share chooser. Login state
 * and token fields come from UserSession and AccountHolder. openLogin only shows a toast.
 */
package com.veldania.souyue;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.veldania.souyue.live.LiveSdkFacade;
import com.veldania.souyue.live.activity.CommonWebActivity;
import com.veldania.souyue.live.model.LiveShareInfo;
import com.veldania.souyue.live.model.LiveTokenInfo;
import com.veldania.souyue.live.utils.ShareUtils;
import com.veldania.souyue.utils.AccountHolder;

import login.UserSession;

/**
 * 宿主应用交给直播sdk的回调：账号、网页、分享和个人空间
 */
public class HostShareCallBack implements LiveSdkFacade.ShareCallBack {

    @Override
    public boolean openWebPage(Context context, String url, String title, boolean refresh) {
        CommonWebActivity.invoke(context, url, title);
        // Returns true to tell the SDK the page was handled.
        return true;
    }

    @Override
    public boolean isLogined() {
        return UserSession.isLoggedIn();
    }

    @Override
    public void shareLive(LiveShareInfo shareInfo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, shareInfo.getTitle());
        // Puts content, a space, then the share URL, so content "Join us" and URL U give "Join us
        // U".
        intent.putExtra(Intent.EXTRA_TEXT, shareInfo.getContent() + " " + shareInfo.getShareUrl());
        Intent chooser = Intent.createChooser(intent, shareInfo.getTitle());
        // The chooser is started from the application context, which is not an activity, so
        // NEW_TASK is required.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SouyueApplication.getInstance().startActivity(chooser);
    }

    @Override
    public boolean openUserSpace(Context context, long userId) {
        // Builds the server URL plus "/live/user?userId=" and the id. The empty title lets
        // CommonWebActivity show the page's own title.
        CommonWebActivity.invoke(context, ShareUtils.getServerUrl(context) + "/live/user?userId=" + userId, "");
        return true;
    }

    @Override
    public void openLogin(Context context) {
        Toast.makeText(context, R.string.host_login_required, Toast.LENGTH_SHORT).show();
    }

    @Override
    public LiveTokenInfo getTokenInfo() {
        // Returns null when logged out, so no token data reaches the SDK.
        if (!UserSession.isLoggedIn()) {
            return null;
        }
        AccountHolder account = AccountHolder.getInstance();
        LiveTokenInfo tokenInfo = new LiveTokenInfo();
        tokenInfo.setUserId(account.getUserId());
        tokenInfo.setUserName(account.getUserId());
        tokenInfo.setNickName(account.getNickname());
        tokenInfo.setUserImage(account.getUserImage());
        tokenInfo.setToken(account.getToken());
        return tokenInfo;
    }
}
