/*
 * Immutable room member whose id, nickname and avatar are fixed by the constructor and only read
 * afterwards. Because it is Serializable, it can be put into a Bundle or Intent.
 */
package com.veldania.souyue.live.model;

import java.io.Serializable;

/**
 * 直播间成员
 */
public class MemberInfo implements Serializable {
    private String userId;
    private String nickname;
    private String avatar;

    public MemberInfo(String userId, String nickname, String avatar) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getUserId() { return userId; }
    public String getNickname() { return nickname; }
    public String getAvatar() { return avatar; }
}
