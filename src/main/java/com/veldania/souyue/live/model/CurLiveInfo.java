/*
 * Every field and method is static, so the process holds one current room and each setter
 * overwrites the last one. PublishLiveActivity.getPushUrl sets the host and live id and resets
 * members and charm to 0. LiveNewListFragment.onItemClick sets only the host and title, so liveId,
 * roomNum and the counts keep earlier values until other code sets them.
 */
package com.veldania.souyue.live.model;

/**
 * 当前直播间的信息，整个进程只有一个当前房间
 */
public class CurLiveInfo {
    private static String hostID;
    private static String hostName;
    private static String hostAvator;
    private static String liveId;
    /**
     * An int, while liveId is a String; the list fragment passes its room number as a string to
     * the next screen rather than setting this.
     */
    private static int roomNum;
    private static int members;
    private static int charmCount;
    private static String title;
    private static String shareShortUrl;

    public static String getHostID() { return hostID; }
    public static void setHostID(String hostID) { CurLiveInfo.hostID = hostID; }
    public static String getHostName() { return hostName; }
    public static void setHostName(String hostName) { CurLiveInfo.hostName = hostName; }
    public static String getHostAvator() { return hostAvator; }
    public static void setHostAvator(String hostAvator) { CurLiveInfo.hostAvator = hostAvator; }
    public static String getLiveId() { return liveId; }
    public static void setLiveId(String liveId) { CurLiveInfo.liveId = liveId; }
    public static int getRoomNum() { return roomNum; }
    public static void setRoomNum(int roomNum) { CurLiveInfo.roomNum = roomNum; }
    public static int getMembers() { return members; }
    public static void setMembers(int members) { CurLiveInfo.members = members; }
    public static int getCharmCount() { return charmCount; }
    public static void setCharmCount(int charmCount) { CurLiveInfo.charmCount = charmCount; }
    public static String getTitle() { return title; }
    public static void setTitle(String title) { CurLiveInfo.title = title; }
    public static String getShareShortUrl() { return shareShortUrl; }
    public static void setShareShortUrl(String shareShortUrl) { CurLiveInfo.shareShortUrl = shareShortUrl; }
}
