/*
 * Snapshot of three server counters: watchers, elapsed seconds and charm value. All are read-only
 * and default to 0.
 */
package com.veldania.souyue.live.model;

import java.io.Serializable;

/**
 * 服务端同步的直播间数据：观看人数、已直播秒数、魅力值
 */
public class SynchronizeInfo implements Serializable {
    private int watchCount;
    private int timeSpan;
    private int charmCount;

    public int getWatchCount() { return watchCount; }
    public int getTimeSpan() { return timeSpan; }
    public int getCharmCount() { return charmCount; }
}
