/*
 * Player callbacks: start a URL, playback started, elapsed time, finish.
 */
package view;

/**
 * 播放端回调（LivePlayPresenter 调用）
 */
public interface LiveGiftListener {
    void playStarted();

    void updateWallTime(long elapsedTime);

    void finishActivity();

    void startPlay(String liveUrl);
}
