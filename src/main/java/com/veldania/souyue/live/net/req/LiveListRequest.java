package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveListResp;

/** A page of rooms after room number lastId ("" or "0" = first page): type 0 all, 1 live, 2 ended (replays), 3 foreshows; hostId "" = any host. */
public class LiveListRequest extends BaseRequest {
    public LiveListRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/list", LiveListResp.class);
    }

    /**
     * For the next page, pass the last row's roomNum as lastId, e.g. rows ending at 1003 give
     * "1003".
     */
    public void setParams(int type, String hostId, String lastId) {
        put("type", type);
        put("hostId", hostId);
        put("lastId", lastId);
    }
}
