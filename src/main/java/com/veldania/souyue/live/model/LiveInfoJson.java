/*
 * Getters only; nothing here sets the fields, and getLiveRecordUrl returns the list as held, which
 * may be null.
 */
package com.veldania.souyue.live.model;

import com.veldania.souyue.live.net.resp.LiveReviewStatusResp;

import java.util.List;

/**
 * 直播记录；liveStatus 1 直播中，2 已删除。times are in ms, timeSpan in s
 */
public class LiveInfoJson {
    private String liveId;
    private int liveStatus;
    private int pgcStatus;
    private int liveMode;
    private int viewAuthority;
    private int isOpenRemind;
    private String title;
    private String brief;
    private String msg;
    private String playUrl;
    private String shortUrl;
    private int watchCount;
    private int timeSpan;
    private long beginTime;
    /**
     * beginTime and this are both in ms, so for example 1,500,000 - 900,000 = 600,000 ms, which is
     * 600 in the seconds of timeSpan.
     */
    private long serverCurrentTime;
    private List<LiveReviewStatusResp.RecordUrl> liveRecordUrl;

    public String getLiveId() { return liveId; }
    public int getLiveStatus() { return liveStatus; }
    public int getPgcStatus() { return pgcStatus; }
    public int getLiveMode() { return liveMode; }
    public int getViewAuthority() { return viewAuthority; }
    public int getIsOpenRemind() { return isOpenRemind; }
    public String getTitle() { return title; }
    public String getBrief() { return brief; }
    public String getMsg() { return msg; }
    public String getPlayUrl() { return playUrl; }
    public String getShortUrl() { return shortUrl; }
    public int getWatchCount() { return watchCount; }
    public int getTimeSpan() { return timeSpan; }
    public long getBeginTime() { return beginTime; }
    public long getServerCurrentTime() { return serverCurrentTime; }
    public List<LiveReviewStatusResp.RecordUrl> getLiveRecordUrl() { return liveRecordUrl; }
}
