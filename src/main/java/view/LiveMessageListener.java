/*
 * One callback: show or hide the host's shop info.
 */
package view;

/**
 * 房间消息带来的界面变化
 */
public interface LiveMessageListener {
    void showHostShopInfo(boolean isShow);
}
