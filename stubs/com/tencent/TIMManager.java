// Stand-in for the IM SDK's TIMManager: an in-process IM. One user is logged in at a time; groups
// are created, joined and quit by id; a message sent to a group reaches every registered
// TIMMessageListener (the sender's own included) on the main thread if the logged-in user is in
// that group when it is sent. Every callback also comes on the main thread. A test delivers a message from
// another member with injectGroupMessage.
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMS = 6017;
    public static final int ERR_NOT_IN_GROUP = 10007;
    public static final int ERR_GROUP_EXISTS = 10025;

    private static final TIMManager instance = new TIMManager();

    private final List<TIMMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> groups = new HashSet<>();
    private final Set<String> joined = new HashSet<>();
    private TIMUserProfile self;

    public static TIMManager getInstance() {
        return instance;
    }

    public synchronized void login(int appId, TIMUser user, String sig, TIMCallBack cb) {
        // appId is ignored and any non-empty sig is accepted, whereas the IM SDK has its server
        // check the sig.
        if (user == null || TextUtils.isEmpty(user.getIdentifier()) || TextUtils.isEmpty(sig)) {
            reply(cb, ERR_INVALID_PARAMS, "identifier or sig is empty", null);
            return;
        }
        if (self == null || !user.getIdentifier().equals(self.identifier)) {
            self = new TIMUserProfile();
            self.identifier = user.getIdentifier();
            joined.clear();
        }
        reply(cb, 0, null, null);
    }

    public synchronized void logout(TIMCallBack cb) {
        int code = loginCode();
        self = null;
        joined.clear();
        reply(cb, code, "not logged in", null);
    }

    /** The logged-in identifier, or null. */
    public synchronized String getLoginUser() {
        return self == null ? null : self.identifier;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        listeners.remove(listener);
    }

    /** Nickname or face URL left null stays as it was; the callback gets the updated profile. */
    public synchronized void modifyProfile(String nickName, String faceUrl, TIMValueCallBack<TIMUserProfile> cb) {
        if (self != null) {
            self.nickName = nickName != null ? nickName : self.nickName;
            self.faceUrl = faceUrl != null ? faceUrl : self.faceUrl;
        }
        reply(cb, loginCode(), "not logged in", self);
    }

    /** Makes the group, with its creator in it; fails with ERR_GROUP_EXISTS if it is there. */
    public synchronized void createGroup(String groupId, TIMCallBack cb) {
        int code = loginCode();
        if (code == 0 && !groups.add(groupId)) {
            code = ERR_GROUP_EXISTS;
        } else if (code == 0) {
            joined.add(groupId);
        }
        reply(cb, code, code == ERR_GROUP_EXISTS ? "group exists" : "not logged in", null);
    }

    /** No other device made the group in-process, so joining one that is not there makes it. */
    public synchronized void joinGroup(String groupId, TIMCallBack cb) {
        int code = loginCode();
        if (code == 0) {
            groups.add(groupId);
            joined.add(groupId);
        }
        reply(cb, code, "not logged in", null);
    }

    public synchronized void quitGroup(String groupId, TIMCallBack cb) {
        int code = loginCode() != 0 ? ERR_NOT_LOGGED_IN : joined.remove(groupId) ? 0 : ERR_NOT_IN_GROUP;
        reply(cb, code, "not in the group", null);
    }

    /** Sends as the logged-in user, who must be in the group. */
    public synchronized void sendGroupMessage(String groupId, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        int code = loginCode() != 0 ? ERR_NOT_LOGGED_IN : joined.contains(groupId) ? 0 : ERR_NOT_IN_GROUP;
        if (code == 0) {
            // The sender's own listeners hear this too, which the IM SDK does not do for a message
            // sent from the same device.
            deliver(groupId, self.identifier, msg);
        }
        reply(cb, code, "cannot send to group " + groupId, msg);
    }

    /** For tests: delivers customData to the group as sent by another member, sender. */
    public void injectGroupMessage(String groupId, String sender, String customData) {
        TIMMessage msg = new TIMMessage();
        msg.setCustomData(customData);
        deliver(groupId, sender, msg);
    }

    private int loginCode() {
        return self == null ? ERR_NOT_LOGGED_IN : 0;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private synchronized void deliver(String groupId, String sender, final TIMMessage msg) {
        if (!joined.contains(groupId)) {
            return;
        }
        msg.groupId = groupId;
        msg.sender = sender;
        post(new Runnable() {
            @Override
            public void run() {
                for (TIMMessageListener listener : listeners) {
                    listener.onNewMessages(Collections.singletonList(msg));
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void reply(final Object cb, final int code, final String desc, final Object value) {
        if (cb == null) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (cb instanceof TIMCallBack && code == 0) {
                    ((TIMCallBack) cb).onSuccess();
                } else if (cb instanceof TIMCallBack) {
                    ((TIMCallBack) cb).onError(code, desc);
                } else if (code == 0) {
                    ((TIMValueCallBack<Object>) cb).onSuccess(value);
                } else {
                    ((TIMValueCallBack<Object>) cb).onError(code, desc);
                }
            }
        });
    }
}
