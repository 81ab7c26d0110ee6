/*
 * Delivers room messages to the screen, one method per kind: chat and info text, likes with a
 * first-like flag, joins and quits, host leave and return, forced end, gifts, follows, sync info,
 * and silence and admin changes. Most calls carry the sender's id and name, and some also the
 * image. setSilence and setAdmin carry only a success flag, and setAdmin adds a type.
 */
package view;

import com.veldania.souyue.live.model.GiftWithUerInfo;
import com.veldania.souyue.live.model.LiveSilenceAndAdminMsgInfo;
import com.veldania.souyue.live.model.SynchronizeInfo;

/**
 * 房间消息回调：聊天、点赞、进出、礼物、关注、禁言和管理员
 */
public interface LiveHostListener {
    void refreshText(String id, String text, String name, String senderImage);

    void refreshInfoText(String id, String text, String name, String senderImage, int type);

    void refreshThumbUp(String id, String name, String senderImage, boolean isFirst);

    void memberJoin(String id, String name, String headIcon);

    void memberQuit(String id, String name);

    void readyToQuit();

    void hostLeave(String id, String name);

    void hostBack(String id, String name);

    void forceEnd(boolean isForce);

    void receiveGift(boolean showGift, GiftWithUerInfo giftWithUerInfo);

    void followHost(String id, String name);

    void synchronizeInfo(SynchronizeInfo synchronizeInfo);

    void doFollowHost();

    void memberAdmin(LiveSilenceAndAdminMsgInfo liveSilenceAndAdminMsgInfo);

    void memberSilence(String nickname);

    void setSilence(boolean success);

    void setAdmin(boolean success, int type);
}
