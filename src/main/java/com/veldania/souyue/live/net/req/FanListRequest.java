package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveFanceListResp;

/** A page of fans (relation 1) or follows (relation 2) after row id lastId ("0" = first page). */
public class FanListRequest extends BaseRequest {
    public FanListRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/user/relations", LiveFanceListResp.class);
    }

    /**
     * lastId is sent as text: "0" for the first page, then the id of the last row received.
     */
    public void setParams(String userId, String lastId, int relation) {
        put("userId", userId);
        put("lastId", lastId);
        put("relation", relation);
    }
}
