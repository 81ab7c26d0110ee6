/*
 * One callback: leave the room, telling whether Back caused it.
 */
package view;

/**
 * 直播页面事件：离开房间
 */
public interface LiveEventListener {
    void leaveRoom(boolean isBackPressed);
}
