/*
 * Holds one process-wide account record, created eagerly; setAccount replaces all four fields
 * together.
 */
package com.veldania.souyue.utils;

/**
 * 宿主应用当前登录账号的信息
 */
public final class AccountHolder {

    private static final AccountHolder instance = new AccountHolder();

    /**
     * The fields start empty, so the getters return empty strings rather than null until
     * setAccount is called; setAccount stores whatever it is given, null included.
     */
    private String userId = "";
    private String nickname = "";
    private String userImage = "";
    private String token = "";

    public static AccountHolder getInstance() {
        return instance;
    }

    private AccountHolder() {
    }

    public void setAccount(String userId, String nickname, String userImage, String token) {
        this.userId = userId;
        this.nickname = nickname;
        this.userImage = userImage;
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getToken() {
        return token;
    }
}
