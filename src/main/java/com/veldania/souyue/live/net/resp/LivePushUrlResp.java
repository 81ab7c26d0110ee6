/*
 * Parsed push-URL reply: the room id, a numeric chat id and the RTMP address to push to.
 */
package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.net.BaseResp;

/** Body of /live/push/url: {"liveId":"1003","chatId":1003,"rtmpUrl":"rtmp://..."}; liveId is the room number. */
public class LivePushUrlResp extends BaseResp {
    private String liveId;
    /**
     * Same room as liveId but as an int; for example liveId "1003" comes with chatId 1003.
     */
    private int chatId;
    private String rtmpUrl;

    public String getLiveId() {
        return liveId;
    }

    public int getChatId() {
        return chatId;
    }

    public String getRtmpUrl() {
        return rtmpUrl;
    }
}
