/*
 * Request on /live/user/follow whose reply body is parsed as LiveStatusResp; setParams puts the
 * two user ids and the method string into the query.
 */
package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveStatusResp;

/** Follow ("add") or unfollow ("del"); status 2 = now mutual, 1 = one-way, 0 = removed. */
public class FollowRequest extends BaseRequest {
    public FollowRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/user/follow", LiveStatusResp.class);
    }

    /**
     * Must be called before the URL is built. A null argument is sent as an empty value.
     */
    public void setParams(String userId, String targetId, String method) {
        put("userId", userId);
        put("targetId", targetId);
        put("method", method);
    }
}
