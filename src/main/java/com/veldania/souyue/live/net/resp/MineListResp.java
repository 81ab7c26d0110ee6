/*
 * Parsed menu reply. getMylist returns the rows in the order received, or null when mylist is
 * missing.
 */
package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.model.MineListInfo;
import com.veldania.souyue.live.net.BaseResp;

import java.util.List;

/** Body of /live/mine/list: {"mylist":[{MineListInfo}...]}. */
public class MineListResp extends BaseResp {
    private List<MineListInfo> mylist;

    public List<MineListInfo> getMylist() {
        return mylist;
    }
}
