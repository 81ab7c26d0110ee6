/*
 * Viewer-side events: leaving the room, sending a gift, gift market visibility, payment steps.
 */
package view;

import com.veldania.souyue.live.model.GiftInfo;

/**
 * 观众端事件：离开房间和礼物商城
 */
public interface LiveMemberListener {
    void leaveRoom(boolean isBackPressed);

    void sendGift(GiftInfo giftInfo);

    void isGiftMarketShowing(boolean isShowing);

    void ShowGotoPay();

    void gotoPay();
}
