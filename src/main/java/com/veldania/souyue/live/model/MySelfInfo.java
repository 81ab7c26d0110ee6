/*
 * Process-wide singleton for the current user's id, nickname, avatar, sign id and id status,
 * mirrored to a private SharedPreferences file. getInstance creates the object lazily and, once
 * LiveSdk has an app context, merges the cache into it a single time. writeToCache saves the
 * current fields and clearCache erases the file. The setters change memory only, so a change
 * survives a restart only after writeToCache.
 */
package com.veldania.souyue.live.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.veldania.souyue.live.LiveSdk;

/**
 * 当前用户的信息；签名等缓存在 SharedPreferences，第一次取实例时（SDK 已初始化）读回
 */
public class MySelfInfo {
    private static final String PREFS = "live_myself_info";
    private static MySelfInfo instance;

    private String id;
    private String nickname;
    private String avatar;
    private String signId;
    private int idStatus;
    /**
     * Set by readCache; it stops getInstance from merging the cache more than once.
     */
    private boolean cacheRead;

    public static synchronized MySelfInfo getInstance() {
        if (instance == null) {
            instance = new MySelfInfo();
        }
        // Until an app context exists, every call tries again. After readCache has run, later
        // calls skip it even if the file changes.
        if (!instance.cacheRead && LiveSdk.getAppContext() != null) {
            instance.readCache(LiveSdk.getAppContext());
        }
        return instance;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public String getSignId() { return signId; }
    public void setSignId(String signId) { this.signId = signId; }
    public int getIdStatus() { return idStatus; }
    public void setIdStatus(int idStatus) { this.idStatus = idStatus; }

    public void writeToCache(Context context) {
        // apply writes asynchronously. Putting a null string removes that key, so a null id makes
        // a later readCache skip the whole cache.
        prefs(context).edit().putString("id", id).putString("nickname", nickname)
                .putString("avatar", avatar).putString("signId", signId)
                .putInt("idStatus", idStatus).apply();
    }

    /**
     * Reads the cache back. A value already set in memory is newer than the cache and is kept;
     * an empty cache or one written for another user id is not read.
     */
    public void readCache(Context context) {
        // Set before the checks, so a skipped or mismatched cache is not tried again on the next
        // getInstance.
        cacheRead = true;
        SharedPreferences sp = prefs(context);
        String cachedId = sp.getString("id", null);
        // The && binds before the ||, so the merge is skipped when there is no cached id or memory
        // already holds a different non-empty id. Example: memory "7" and cache "9" return here;
        // memory empty and cache "9" adopt "9".
        if (cachedId == null || !TextUtils.isEmpty(id) && !TextUtils.equals(id, cachedId)) {
            return;
        }
        id = cachedId;
        // A field is taken from the cache only when memory holds null or "". The memory value is
        // the default, so a missing key leaves it unchanged.
        nickname = TextUtils.isEmpty(nickname) ? sp.getString("nickname", nickname) : nickname;
        avatar = TextUtils.isEmpty(avatar) ? sp.getString("avatar", avatar) : avatar;
        signId = TextUtils.isEmpty(signId) ? sp.getString("signId", signId) : signId;
        // For idStatus, 0 counts as unset, so a cached nonzero status replaces a memory 0, while a
        // memory 3 stays 3.
        idStatus = idStatus == 0 ? sp.getInt("idStatus", idStatus) : idStatus;
    }

    public void clearCache(Context context) {
        // Removes every key in the file but leaves the in-memory fields and cacheRead as they are.
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
