/*
 * Presenters use this screen in two directions. They read the player widgets, the video view and
 * the rotation state from it. They push play progress, play states, loading indicators,
 * live-status changes and exit messages back into it. Rotation, control type and play state travel
 * as bare int codes, so callers and implementations must agree on the values listed at those
 * methods.
 */
package meeting;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 会议直播界面，LiveMeetingPresenter 和 ReviewPlayerDelegate 驱动它
 */
public interface MeetingView {
    Activity getCtx();

    TXCloudVideoView getVideoView();

    View getVideoContainerView();

    View getVideoCountrollerView();

    SeekBar getSeekBar();

    View getStartBtn();

    View getRotateBtn();

    TextView getForecastBtn();

    ImageView getCommitBtn();

    /** 1 竖屏，2 横屏 */
    int getRotateState();

    void rotate();

    void toggleCommitState(boolean show);

    void setCurrentDuration(String time);

    void setTotalDuration(String time);

    /** 1 直播，2 点播/回放 */
    void setVideoControlType(int type);

    /** 0 播放中，1 暂停或准备中，2 停止 */
    void onPlayStateChange(int state);

    void onStartPlayError();

    void setSmallLoading();

    void removeSmallLoading();

    void setBigPlayerBtnState(boolean show);

    void changeTo(int liveStatus);

    void changeToWait(long beginTime);

    void changeToPlaying(String playUrl, int liveStatus);

    void changeToPlayReplay();

    void changeToPause(String msg);

    void changeToVideoError(int visibility);

    void exitWithMsg(String msg);
}
