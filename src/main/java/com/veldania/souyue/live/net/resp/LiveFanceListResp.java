/*
 * Parsed page of fan or follow rows. Gson leaves list null when the body has no list key.
 */
package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.model.LiveFanceInfo;
import com.veldania.souyue.live.net.BaseResp;

import java.util.List;

/** Body of /live/user/relations: {"list":[{LiveFanceInfo}...]}. */
public class LiveFanceListResp extends BaseResp {
    private List<LiveFanceInfo> list;

    public List<LiveFanceInfo> getList() {
        return list;
    }
}
