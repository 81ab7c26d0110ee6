/*
 * Holds one menu row: title, text, an int image id, a URL and an int invokeType. All have plain
 * getters and setters, so the two ints read 0 and the strings null until they are set.
 */
package com.veldania.souyue.live.model;

/**
 * "我的直播"菜单的一行
 */
public class MineListInfo {
    private String title;
    private String content;
    private int imgId;
    private String url;
    private int invokeType;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getImgId() { return imgId; }
    public void setImgId(int imgId) { this.imgId = imgId; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public int getInvokeType() { return invokeType; }
    public void setInvokeType(int invokeType) { this.invokeType = invokeType; }
}
