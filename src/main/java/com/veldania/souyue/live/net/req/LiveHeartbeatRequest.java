/*
 * Request on /live/room/heartbeat that reports the host's room and elapsed time; its reply is
 * parsed as LiveStatusResp.
 */
package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveStatusResp;

/** Host heartbeat; status 101 means the room is closed. */
public class LiveHeartbeatRequest extends BaseRequest {
    public LiveHeartbeatRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/room/heartbeat", LiveStatusResp.class);
    }

    /**
     * The long timeSpan is written as decimal digits. Parameters appear in the URL in put order
     * because BaseRequest keeps them in a LinkedHashMap.
     */
    public void setParams(String liveId, String hostId, int roomNum, long timeSpan) {
        put("liveId", liveId);
        put("hostId", hostId);
        put("roomNum", roomNum);
        put("timeSpan", timeSpan);
    }
}
