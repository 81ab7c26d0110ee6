/*
 * Parsed follow check; a missing isFollow reads as 0, the same as not following.
 */
package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.net.BaseResp;

/** Body of /live/user/info: {"isFollow":0|1}. */
public class LiveUserInfoResp extends BaseResp {
    private int isFollow;

    public int getIsFollow() {
        return isFollow;
    }
}
