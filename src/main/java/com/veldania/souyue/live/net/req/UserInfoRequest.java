/*
 * Request on /live/user/info for a viewer and a host, parsed as LiveUserInfoResp.
 */
package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveUserInfoResp;

/** Whether userId follows hostId. */
public class UserInfoRequest extends BaseRequest {
    public UserInfoRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/user/info", LiveUserInfoResp.class);
    }

    /**
     * liveId is sent as well. Null arguments become empty values.
     */
    public void setParams(String userId, String hostId, String liveId) {
        put("userId", userId);
        put("hostId", hostId);
        put("liveId", liveId);
    }
}
