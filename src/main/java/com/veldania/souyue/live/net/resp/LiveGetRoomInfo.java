/*
 * Parsed room lookup. Either getter returns null when its key is absent, as on an error reply
 * whose body was empty.
 */
package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.model.LiveInfoJson;
import com.veldania.souyue.live.model.LiveUserInfo;
import com.veldania.souyue.live.net.BaseResp;

/** Body of /live/room/info: {"record":{LiveInfoJson},"host":{LiveUserInfo}}. */
public class LiveGetRoomInfo extends BaseResp {
    private LiveInfoJson record;
    private LiveUserInfo host;

    public LiveInfoJson getRecord() {
        return record;
    }

    public LiveUserInfo getHost() {
        return host;
    }
}
