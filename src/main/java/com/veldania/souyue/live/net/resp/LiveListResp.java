/*
 * Parsed page of rooms with a hasMore flag and a list of Row. Gson fills the fields by name, and
 * only getters read them. Each Row carries the room number, title, host id, name and avatar,
 * cover, watcher count and status.
 */
package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.net.BaseResp;

import java.util.List;

/** Body of /live/list: {"hasMore":true,"list":[{Row}...]}. */
public class LiveListResp extends BaseResp {
    /**
     * Defaults to false when the key is missing.
     */
    private boolean hasMore;
    private List<Row> list;

    public boolean isHasMore() {
        return hasMore;
    }

    public List<Row> getList() {
        return list;
    }

    /** One room: liveStatus 0 foreshow, 1 live, 2 ended. */
    public static class Row {
        /**
         * The value the list requests pass back as lastId to ask for the page after this row.
         */
        private int roomNum;
        private String title;
        private String hostId;
        private String hostName;
        private String hostImage;
        private String cover;
        private int watchCount;
        /**
         * Defaults to 0, a foreshow, when the key is missing.
         */
        private int liveStatus;

        public int getRoomNum() {
            return roomNum;
        }

        public String getTitle() {
            return title;
        }

        public String getHostId() {
            return hostId;
        }

        public String getHostName() {
            return hostName;
        }

        public String getHostImage() {
            return hostImage;
        }

        public String getCover() {
            return cover;
        }

        public int getWatchCount() {
            return watchCount;
        }

        public int getLiveStatus() {
            return liveStatus;
        }
    }
}
