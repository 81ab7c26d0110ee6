/*
 * Holds the current account's identity: user id, user name, nickname, avatar, token, two open ids,
 * a key and an app id. Every field has a matching getter and setter with no validation, so any
 * field never set reads as null.
 */
package com.veldania.souyue.live.model;

/**
 * 宿主 app 提供的当前账号
 */
public class LiveTokenInfo {
    private String userId;
    private String userName;
    private String nickName;
    private String userImage;
    private String token;
    private String openid;
    private String opid;
    /**
     * The field keeps its underscore name, and so do getPrivate_key and setPrivate_key; renaming
     * it renames the accessors callers use.
     */
    private String private_key;
    private String appId;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getUserImage() { return userImage; }
    public void setUserImage(String userImage) { this.userImage = userImage; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getOpenid() { return openid; }
    public void setOpenid(String openid) { this.openid = openid; }
    public String getOpid() { return opid; }
    public void setOpid(String opid) { this.opid = opid; }
    public String getPrivate_key() { return private_key; }
    public void setPrivate_key(String private_key) { this.private_key = private_key; }
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
}
