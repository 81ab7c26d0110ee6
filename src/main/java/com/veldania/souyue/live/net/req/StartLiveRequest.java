/*
 * Request on /live/room/start naming the room by live id, host and room number; the reply is
 * parsed as LiveStatusResp.
 */
package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveStatusResp;

/** The host started pushing: the room goes live (status 1). */
public class StartLiveRequest extends BaseRequest {
    public StartLiveRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/room/start", LiveStatusResp.class);
    }

    /**
     * roomNum is rendered as digits. Null ids are sent as empty values.
     */
    public void setParams(String liveId, String hostId, int roomNum) {
        put("liveId", liveId);
        put("hostId", hostId);
        put("roomNum", roomNum);
    }
}
