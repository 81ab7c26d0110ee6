package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveListResp;

/**
 * A page of a group's rooms after room number lastId ("0" = first page), answered as /live/list:
 * group "series" (user id's series lives), "paid" (lives user id paid for), "srp" (id = a
 * community's srp id).
 */
public class LiveGroupListRequest extends BaseRequest {
    public LiveGroupListRequest(int requestId, HttpResponseListener listener, String group) {
        // group is appended unencoded and must be series, paid or srp, e.g. /live/list/paid.
        super(requestId, listener, "/live/list/" + group, LiveListResp.class);
    }

    public void setParams(String id, String lastId) {
        put("id", id);
        put("lastId", lastId);
    }
}
