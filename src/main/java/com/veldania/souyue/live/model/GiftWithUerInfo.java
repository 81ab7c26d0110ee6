/*
 * Bundles the sender, the gift and the host's charm after it; each is set on its own, and any
 * setter not yet called leaves null.
 */
package com.veldania.souyue.live.model;

/**
 * 一次送礼：送礼人、礼物和主播收礼后的魅力值
 */
public class GiftWithUerInfo {
    private LiveUserInfo userInfo;
    private GiftInfo giftInfo;
    private HostInfocharmCount anchorInfo;

    public LiveUserInfo getUserInfo() { return userInfo; }
    public void setUserInfo(LiveUserInfo userInfo) { this.userInfo = userInfo; }
    public GiftInfo getGiftInfo() { return giftInfo; }
    public void setGiftInfo(GiftInfo giftInfo) { this.giftInfo = giftInfo; }
    public HostInfocharmCount getAnchorInfo() { return anchorInfo; }
    public void setAnchorInfo(HostInfocharmCount anchorInfo) { this.anchorInfo = anchorInfo; }
}
