/*
 * Request on /live/foreshow/status whose reply is parsed as LiveStatusResp; setParams adds the
 * user, the foreshow, the new status and a cover id.
 */
package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveStatusResp;

/** Sets a foreshow's live status (1 live, 2 ended). */
public class ForeshowStatusRequest extends BaseRequest {
    public ForeshowStatusRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/foreshow/status", LiveStatusResp.class);
    }

    /**
     * status goes into the query as decimal text, so 2 becomes status=2. A null coverId is sent as
     * an empty value.
     */
    public void setParams(String userId, String foreshowId, int status, String coverId) {
        put("userId", userId);
        put("foreshowId", foreshowId);
        put("status", status);
        put("coverId", coverId);
    }
}
