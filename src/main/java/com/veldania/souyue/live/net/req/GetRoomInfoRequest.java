package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveGetRoomInfo;

/** Room record and host; the room is found by roomNum, else by liveId (also a foreshow id). */
public class GetRoomInfoRequest extends BaseRequest {
    public GetRoomInfoRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/room/info", LiveGetRoomInfo.class);
    }

    /**
     * Both ids are always sent. roomNum is tried first; liveId is used only when roomNum matches
     * no room.
     */
    public void setParams(String liveId, String userId, int roomNum) {
        put("liveId", liveId);
        put("userId", userId);
        put("roomNum", roomNum);
    }
}
