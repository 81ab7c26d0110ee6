/*
 * Wraps one GiftInfo reference, which is null until set.
 */
package com.veldania.souyue.live.model;

/**
 * 礼物动画队列里的一项
 */
public class GiftVo {
    private GiftInfo giftInfo;

    public GiftInfo getGiftInfo() { return giftInfo; }
    public void setGiftInfo(GiftInfo giftInfo) { this.giftInfo = giftInfo; }
}
