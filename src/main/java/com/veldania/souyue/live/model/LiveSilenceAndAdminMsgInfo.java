/*
 * Holds a user id, a nickname and an int type, exposed only through getters; type defaults to 0.
 */
package com.veldania.souyue.live.model;

/**
 * 管理员设置消息：type 1 设为管理员，其他为取消
 */
public class LiveSilenceAndAdminMsgInfo {
    private String userId;
    private String nickName;
    private int type;

    public String getUserId() { return userId; }
    public String getNickName() { return nickName; }
    public int getType() { return type; }
}
