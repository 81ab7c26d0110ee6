/*
 * Getters only; nothing here sets the fields, so a fresh instance reads null strings and a price
 * of 0.
 */
package com.veldania.souyue.live.model;

/**
 * 礼物
 */
public class GiftInfo {
    private String giftId;
    private String giftName;
    private String giftImage;
    private int price;

    public String getGiftId() { return giftId; }
    public String getGiftName() { return giftName; }
    public String getGiftImage() { return giftImage; }
    public int getPrice() { return price; }
}
