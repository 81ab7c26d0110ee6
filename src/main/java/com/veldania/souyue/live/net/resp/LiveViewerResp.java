/*
 * Parsed page of room members with a more-pages flag. user is null when absent and hasMore is
 * false when absent.
 */
package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.model.MemberInfo;
import com.veldania.souyue.live.net.BaseResp;

import java.util.ArrayList;

/** Body of /live/room/members: {"hasMore":false,"user":[{MemberInfo}...]}. */
public class LiveViewerResp extends BaseResp {
    private boolean hasMore;
    private ArrayList<MemberInfo> user;

    public boolean isHasMore() {
        return hasMore;
    }

    public ArrayList<MemberInfo> getUser() {
        return user;
    }
}
