package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveStatusResp;

/** The host stopped: the room ends (status 2) and gets a record URL. */
public class StopLiveRequest extends BaseRequest {
    public StopLiveRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/room/stop", LiveStatusResp.class);
    }

    /**
     * Same keys as StartLiveRequest, so one set of ids serves both calls.
     */
    public void setParams(String liveId, String hostId, int roomNum) {
        put("liveId", liveId);
        put("hostId", hostId);
        put("roomNum", roomNum);
    }
}
