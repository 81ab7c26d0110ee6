/*
 * Receives each meeting message with its sender and type, and status changes.
 */
package view;

import com.veldania.souyue.live.model.LiveMeetMsgInfo;

/**
 * 会议直播的消息回调
 */
public interface ChatMessageListener {
    void refreshMeetMsgInfoText(String id, String name, String headIcon, LiveMeetMsgInfo liveMeetMsgInfo, int type);

    void onStateChange(int liveStatus, String msg);
}
