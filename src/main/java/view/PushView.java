/*
 * Push side: stream URL with live and chat ids, start, elapsed time, finish.
 */
package view;

/**
 * 推流端回调（LivePushPresenter 调用）
 */
public interface PushView {
    void updateWallTime(long elapsedTime);

    void getPushUrl(String liveId, int chatId, String rtmpUrl);

    void finishPush();

    void pushHasStart();

    void finishActivity();
}
