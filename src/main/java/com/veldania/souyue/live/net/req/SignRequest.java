package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveGetSignResp;

/** IM signature of a user; force 1 asks for a fresh one. */
public class SignRequest extends BaseRequest {
    public SignRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/sign", LiveGetSignResp.class);
    }

    /**
     * A null userId is sent empty; force goes as decimal text, e.g. force=1.
     */
    public void setParams(String userId, int force) {
        put("userId", userId);
        put("force", force);
    }
}
