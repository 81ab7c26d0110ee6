/*
 * A mutable bean with a getter and setter per field and no checks; unset strings read as null, and
 * role and type read as 0.
 */
package com.veldania.souyue.live.model;

/**
 * 聊天列表的一条消息
 */
public class ChatMeetEntity {
    private String id;
    private String senderName;
    private String headIcon;
    private String context;
    private int role;
    private int type;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getHeadIcon() { return headIcon; }
    public void setHeadIcon(String headIcon) { this.headIcon = headIcon; }
    /**
     * The message text lives here, in a String, not an Android Context.
     */
    public String getContext() { return context; }
    public void setContext(String context) { this.context = context; }
    public int getRole() { return role; }
    public void setRole(int role) { this.role = role; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
