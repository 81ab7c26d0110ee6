package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LivePushUrlResp;

/** Push URL for the foreshow (a new room of userId, named title, when the id is unknown or empty). */
public class GetPushUrlRequest extends BaseRequest {
    public GetPushUrlRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/push/url", LivePushUrlResp.class);
    }

    /**
     * A null foreshowId is sent empty, which asks for a new room named title.
     */
    public void setParams(String userId, String foreshowId, String title) {
        put("userId", userId);
        put("foreshowId", foreshowId);
        put("title", title);
    }
}
