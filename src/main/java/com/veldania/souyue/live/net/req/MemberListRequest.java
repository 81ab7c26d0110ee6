/*
 * Request on /live/room/members for paged member lists. Its reply is parsed as LiveViewerResp,
 * whose hasMore and user list drive the next page.
 */
package com.veldania.souyue.live.net.req;

import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveViewerResp;

/** A page of a room's members after member lastId ("" = first page). */
public class MemberListRequest extends BaseRequest {
    /**
     * Sent as pageSize on every call; changing it changes how many members each page asks for.
     */
    public static final int PAGE_SIZE = 20;

    public MemberListRequest(int requestId, HttpResponseListener listener) {
        super(requestId, listener, "/live/room/members", LiveViewerResp.class);
    }

    public void setParams(String liveId, String hostId, int roomNum, String lastId) {
        put("liveId", liveId);
        put("hostId", hostId);
        put("roomNum", roomNum);
        // To fetch the next page, pass the last member's id from the previous reply.
        put("lastId", lastId);
        put("pageSize", PAGE_SIZE);
    }
}
