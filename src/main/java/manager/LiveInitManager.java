/*
 * Keeps one eagerly built instance; init starts an ImLoginManager login with the application
 * context, passing false, only when LiveSdk reports no TLS login yet.
 */
package manager;

import android.content.Context;

import com.veldania.souyue.live.LiveSdk;

import live.ui.ImLoginManager;

/**
 * 会议直播的聊天准备：未登录 IM 时登录（登录时注册消息监听），聊天室才能收发消息
 */
public final class LiveInitManager {
    private static final LiveInitManager instance = new LiveInitManager();

    public static LiveInitManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        if (!LiveSdk.isTlsLoggedIn()) {
            new ImLoginManager(context.getApplicationContext()).login(false);
        }
    }
}
