package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.net.BaseResp;

/** Body of the state-changing requests: {"status":N}. */
public class LiveStatusResp extends BaseResp {
    /**
     * 0 when absent, which for FollowRequest also reads as removed.
     */
    private int status;

    public int getStatus() {
        return status;
    }
}
