/*
 * Holds the four parts of a share: title, text, image URL and target URL. Each has a plain getter
 * and setter with no checks, so a part never set reads as null.
 */
package com.veldania.souyue.live.model;

/**
 * 直播分享内容，交给宿主 app 分享
 */
public class LiveShareInfo {
    private String title;
    private String content;
    private String imageUrl;
    private String shareUrl;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
}
