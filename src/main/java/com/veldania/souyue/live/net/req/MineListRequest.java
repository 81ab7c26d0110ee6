/*
 * Request on /live/mine/list for the current user's menu rows, parsed as MineListResp.
 */
package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.MineListResp;

/** The current user's "mine" menu rows. */
public class MineListRequest extends BaseRequest {
    public MineListRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/mine/list", MineListResp.class);
    }

    public void addParams() {
        // Reads the id at call time through getInstance, which may load the cache first. A null id
        // is sent as an empty value.
        put("userId", MySelfInfo.getInstance().getId());
    }
}
