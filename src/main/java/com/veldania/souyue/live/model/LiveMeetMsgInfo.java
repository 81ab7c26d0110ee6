/*
 * Holds one message text and an int role, readable only through the two getters.
 */
package com.veldania.souyue.live.model;

/**
 * 会议直播的一条消息和发送者的角色
 */
public class LiveMeetMsgInfo {
    private String message;
    private int role;

    public String getMessage() { return message; }
    public int getRole() { return role; }
}
