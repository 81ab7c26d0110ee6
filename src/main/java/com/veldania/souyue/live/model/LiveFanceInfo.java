/*
 * Only followType has a setter, so a follow action can change a row's state in place while id,
 * userId, nickname and image stay read-only.
 */
package com.veldania.souyue.live.model;

/**
 * 粉丝或关注列表的一行；followType 1 未关注，2 已关注，100 互相关注
 */
public class LiveFanceInfo {
    private long id;
    private long userId;
    private String nickname;
    private String userImage;
    private int followType;

    public long getId() { return id; }
    public long getUserId() { return userId; }
    public String getNickname() { return nickname; }
    public String getUserImage() { return userImage; }
    public int getFollowType() { return followType; }
    public void setFollowType(int followType) { this.followType = followType; }
}
