/*
 * Parsed signature reply; signId is null when the body lacks it.
 */
package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.net.BaseResp;

/** Body of /live/sign: {"signId":"..."}. */
public class LiveGetSignResp extends BaseResp {
    private String signId;

    public String getSignId() {
        return signId;
    }
}
