/*
 * Holds a user's id, nickname, avatar and charm count. The three strings have setters, but
 * charmCount has only a getter, so the accessors can never change it from 0.
 */
package com.veldania.souyue.live.model;

/**
 * 用户信息（主播或送礼人）
 */
public class LiveUserInfo {
    private String userId;
    private String nickname;
    private String userImage;
    private int charmCount;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public String getUserImage() { return userImage; }
    public void setUserImage(String userImage) { this.userImage = userImage; }
    public int getCharmCount() { return charmCount; }
}
