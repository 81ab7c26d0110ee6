/*
 * Holds one mutable int, which is 0 until setCharmCount is called.
 */
package com.veldania.souyue.live.model;

/**
 * 主播的魅力值
 */
public class HostInfocharmCount {
    private int charmCount;

    public int getCharmCount() { return charmCount; }
    public void setCharmCount(int charmCount) { this.charmCount = charmCount; }
}
