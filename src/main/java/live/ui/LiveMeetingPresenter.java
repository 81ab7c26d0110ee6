/*
 * Drives a live meeting video screen from a room record and a TXLivePlayer. applyRoomInfo stores
 * the record, wires the view's buttons and seek bar once, and starts a one-second timer. It then
 * goes through refreshPlayState into changeState, which picks the screen for the status (waiting,
 * live, replay, deleted, generating, paused). Live playback starts in startRtmpPlay, and player
 * events and network reports come back through onPlayEvent and onNetStatus, which can post a
 * delayed retry through the Handler; replay playback is handed to a ReviewPlayerDelegate. The
 * shared fields mode, playState and isReady gate most actions, and release stops the player, timer
 * and pending messages at the end.
 */
package live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.RequestSender;
import com.veldania.souyue.live.net.resp.LiveGetRoomInfo;
import com.veldania.souyue.live.utils.PreferenceUtils;
import com.veldania.souyue.live.utils.ScreenUtils;
import com.veldania.souyue.live.utils.SxbLog;
import com.veldania.souyue.live.utils.ToastUtils;

import meeting.MeetingView;

import java.util.Timer;
import java.util.TimerTask;

public final class LiveMeetingPresenter implements Handler.Callback, ITXLivePlayListener, HttpResponseListener {
    private static final String TAG = "LiveMettingPresenter_TAG";

    /**
     * Handler message codes; handleMessage only compares them with each other.
     */
    private static final int FADE_CONTROLLER_VIEW = 2297857;
    private static final int RTMP_PLAY_RETRY = 2297858;

    /**
     * Request ids passed to RequestSender and matched again in onHttpResponse to tell opening from
     * cancelling.
     */
    private static final int REQUEST_OPEN_REMIND = 23161;
    private static final int REQUEST_CANCEL_REMIND = 23163;

    final String foreshowId; // 预告ID
    private TXLivePlayer player;

    MeetingView view;
    private String playUrl; // 播放地址
    private int playerType; // 播放器类型：1 直播，2 点播
    private boolean isReady = false; // 是否允许播放
    private int stallCount = 0; // 卡顿次数记录
    /**
     * -1 until the first change; togglePlayback treats 0 as running, 1 as paused or starting and 2
     * as stopped, and every change is pushed to view.onPlayStateChange.
     */
    public int playState = -1;

    // description dialog
    private Dialog descDialog;
    /**
     * Set only by applyRoomInfo when record and host are both present; refreshPlayState,
     * startReplay, showDescDialog and changeState read it without a null check.
     */
    private LiveGetRoomInfo roomInfo;

    // btns
    boolean isReserved, commitChecked = true;

    /**
     * True while the user drags the seek bar, so onPlayEvent skips progress updates and the thumb
     * does not jump under the finger.
     */
    public boolean seeking;
    /**
     * Millisecond time of the last seek-bar refresh; onPlayEvent applies progress at most once per
     * 500 ms from here.
     */
    public long lastProgressUpdate;
    public double playStartTime;
    /**
     * Seconds shown on the live clock: seeded from the record's time span, incremented by
     * progressTask each second in mode 1, and replaced when changeState gets a numeric argument.
     */
    private long elapsedSeconds = 0;
    private boolean pendingFlag = false;

    private boolean hostOnly; // 只看主播

    /**
     * Delivers the retry and fade messages to handleMessage on the looper of the thread that built
     * the presenter.
     */
    private Handler handler = new Handler(this);

    /**
     * Starts at a value no status uses, so the first changeState call always enters its loop.
     */
    public int mode = -0xff; // 直播状态，初始为未设置
    /**
     * switching is true only for the length of togglePlayback; needRestart marks a live stream the
     * user stopped, so resumePlayback does not start it again.
     */
    public boolean switching = false, needRestart = false;
    /**
     * Set as a side effect of isValidPlayUrl: 0 rtmp, 1 live flv, 2 on-demand flv, 3 hls, 4 mp4.
     */
    public int protocolType = 0; // TXLivePlayer.startPlay 的播放类型

    /**
     * Created lazily by startReplay; startRtmpPlay in mode 2 calls it, so startReplay must have
     * run before a replay toggle.
     */
    private ReviewPlayerDelegate controller;

    public LiveMeetingPresenter(MeetingView view, String foreshowId) {
        this.view = view;
        this.foreshowId = foreshowId;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        // RTMP_PLAY_RETRY comes from scheduleRetry, FADE_CONTROLLER_VIEW from
        // showControllerTemporarily.
        switch (msg.what) {
            case RTMP_PLAY_RETRY:
                startRtmpPlay(true);
                break;
            case FADE_CONTROLLER_VIEW:
                // Controls fade only while playing (state 0); a paused or stopped player keeps
                // them on screen.
                if(playState == 0&&view.getVideoCountrollerView() !=null){
                    view.getVideoCountrollerView().setVisibility(View.GONE);
                }
                break;
        }
        // Returning false also passes the message on to Handler.handleMessage.
        return false;
    }


    /**
     * Makes the presenter ready and refreshes the screen once, only when room info is already
     * stored and it was not ready yet; the argument is not read.
     */
    public final void onHasRight(boolean hasRight) {
        if (!isReady) {
            if(roomInfo !=null ) {
                isReady = true;
                refreshPlayState();
            }

        }
    }

    public final void applyRoomInfo(final LiveGetRoomInfo liveGetRoomInfo) {
        // A finishing activity ignores the update entirely.
        if (!view.getCtx().isFinishing()) {
            // Record and host are both required; otherwise a non-null record exits the screen,
            // while a null one is ignored.
            if (liveGetRoomInfo != null && liveGetRoomInfo.getRecord() != null && liveGetRoomInfo.getHost() != null) {
                this.roomInfo = liveGetRoomInfo;
                if (liveGetRoomInfo.getRecord() != null) {
                    // isOpenRemind of 1 means a reminder is already set; the forecast button is
                    // redrawn to match.
                    isReserved = (liveGetRoomInfo.getRecord().getIsOpenRemind()) == 1;
                    updateForecastButton();
                    elapsedSeconds = liveGetRoomInfo.getRecord().getTimeSpan();
                }

                // Runs once per presenter, so repeated room-info updates neither add listeners
                // twice nor schedule progressTask again, which a java.util.Timer would reject with
                // IllegalStateException.
                if (!listenersSet) {
                    listenersSet = true;
                    final SeekBar seekBar = view.getSeekBar();
                    if (seekBar != null) {
                        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public final void onProgressChanged(SeekBar seekBar, int progress, boolean bFromUser) {
                                // Only live mode drives the label from the bar; in other modes
                                // onPlayEvent writes the label itself.
                                if (mode == 1) {
                                    // Progress is taken as seconds: 125 gives "02:05", and 3725
                                    // gives "62:05" since minutes are not wrapped into hours.
                                    view.setCurrentDuration(String.format("%02d:%02d", progress / 60, progress % 60));
                                }
                            }

                            @Override
                            public final void onStartTrackingTouch(SeekBar seekBar) {
                                seeking = true;
                            }

                            @Override
                            public final void onStopTrackingTouch(SeekBar seekBar) {
                                // The seek happens once on release; stamping lastProgressUpdate
                                // drops player progress for the next 500 ms so the bar does not
                                // snap back to a stale position.
                                seekTo(seekBar.getProgress());
                                lastProgressUpdate = System.currentTimeMillis();
                                seeking = false;
                            }
                        });
                    }

                    // The player is built once here and reused by every later start and stop.
                    if (player == null)
                        player = new TXLivePlayer(view.getCtx());

                    final View startBtn = view.getStartBtn();

                    if (startBtn != null) {
                        startBtn
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public final void onClick(final View v) {
                                        togglePlayback();
                                    }
                                });
                    }

                    view.getRotateBtn().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            view.rotate();
                        }
                    });

                    view.getForecastBtn().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            // isReserved picks cancel or open; the flag itself flips only when a
                            // response reaches onHttpResponse.
                            if(isReserved)
                                RequestSender.cancelRemind(view.getCtx(), REQUEST_CANCEL_REMIND, LiveMeetingPresenter.this, ""+foreshowId);
                            else
                                RequestSender.openRemind(view.getCtx(), REQUEST_OPEN_REMIND, LiveMeetingPresenter.this, ""+foreshowId);
                        }
                    });

                    final ImageView commitBtn = view.getCommitBtn();
                    // commitChecked starts true, so the open image shows first.
                    commitBtn.setImageResource(commitChecked ? R.drawable.btn_live_meeting_commit_open : R.drawable.btn_live_meeting_commit_close);
                    commitBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            // The view gets the new value before the field flips, and the image is
                            // redrawn after.
                            view.toggleCommitState(!commitChecked);
                            commitChecked = !commitChecked;
                            commitBtn.setImageResource(commitChecked ? R.drawable.btn_live_meeting_commit_open : R.drawable.btn_live_meeting_commit_close);
                        }
                    });

                    view.getVideoContainerView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(final View v) {
                            // Taps show the controls only in live or replay mode.
                            if (mode == 2 || mode == 1) {
                                showControllerTemporarily();
                            }
                        }
                    });

                    // First run at once, then every 1000 ms on the timer's own thread.
                    if (!view.getCtx().isFinishing())
                        progressTimer.schedule(progressTask, 0, 1000);
                }

                if ((liveGetRoomInfo.getRecord().getLiveMode() == 3) && (liveGetRoomInfo.getRecord().getViewAuthority() != 1)) // 无观看权限时显示封面
                {
                    isReady = false;
                    view.changeToVideoError(View.VISIBLE);
                    hideController();
                    // With no viewing right, a pgcStatus of 0 also shows the countdown screen on
                    // top of the cover.
                    if (liveGetRoomInfo.getRecord().getPgcStatus() == 0) {
                        final long liveStartTime = liveGetRoomInfo.getRecord().getBeginTime();
                        final long serverCurrentTime = liveGetRoomInfo.getRecord().getServerCurrentTime();
                        PreferenceUtils.getInstance();
                        // Stores device time minus server time: a device clock of 1,000,500
                        // against a server time of 1,000,000 stores 500.
                        PreferenceUtils.putLong(view.getCtx(), "SP_SERVER_TIME", System.currentTimeMillis() - serverCurrentTime);
                        view.changeToWait(liveStartTime); // 显示等待界面
                    }

                } else {
                    // Viewing is allowed, so the play state is applied right away.
                    isReady = true;
                    refreshPlayState();
                }

            } else {
                if (view != null && liveGetRoomInfo != null)
                    view.exitWithMsg("直播已删除");
            }
        }
    }

    /**
     * Shows isReserved through the forecast button's text, text colour and background.
     */
    private void updateForecastButton() {
        if(isReserved){
            view.getForecastBtn().setText("已预约");
            view.getForecastBtn().setTextColor(Color.parseColor("#959595"));
            view.getForecastBtn().setBackgroundResource(R.drawable.live_forecast_appointment_bg_shape_pressed);
        }else{
            view.getForecastBtn().setText("开启预约");
            view.getForecastBtn().setTextColor(Color.parseColor("#434343"));
            view.getForecastBtn().setBackgroundResource(R.drawable.live_forecast_appointment_bg_shape_normal);
        }
    }

    // 刷新video
    private void refreshPlayState() {

        // Called only after roomInfo is set, from applyRoomInfo or onHasRight.
        view.removeSmallLoading();
        view.getVideoCountrollerView().setVisibility(View.VISIBLE);

        // The record's URL replaces any earlier one, and startRtmpPlay reads it later.
        playUrl = roomInfo.getRecord().getPlayUrl();

        // An empty URL leaves the screen before any status is applied.
        if (TextUtils.isEmpty(playUrl)) {
            view.exitWithMsg("该直播已被删除");
        } else {
            final int liveStatus = roomInfo.getRecord().getPgcStatus();
            if (liveStatus == 6) // 状态6时附带消息
            {
                // For every other status an empty message is passed, so in live mode changeState's
                // parse fails and elapsedSeconds keeps the record's time span.
                changeState(liveStatus, roomInfo.getRecord().getMsg());
            } else {
                changeState(liveStatus, "");
            }
        }
    }

    // 播放 -------------------------------------
    //////////////////////////////////////////////////////////////////////////////////
    //
    //  播放
    //
    /////////////////////////////////////////////////////////////////////////////////

    public final void startPlay(String playUrl, int playerType) {
        // Stops the current stream without touching playState, stores the new URL and type, and
        // lets togglePlayback decide from the existing playState whether to start or stop.
        releasePlayer(true);
        this.playUrl = playUrl;
        this.playerType = playerType;
        view.setVideoControlType(playerType);
        togglePlayback();
    }

    public final void startReplay() {
        // The delegate is built and bound to the seek bar only once; the time listener and URLs
        // are set again on each call.
        if(controller==null) {
            controller = new ReviewPlayerDelegate(this, view, player);
            controller.bindSeekBar();
        }

        controller.setListener(new ReviewPlayerDelegate.ReviewTimeListener() {
            @Override
            public void onCurrentTime(String time) {
                view.setCurrentDuration(time);
            }

            @Override
            public void onTotalTime(String time) {
                view.setTotalDuration(time);
            }
        });

        controller.setVideoUrls(roomInfo.getRecord().getLiveRecordUrl(), 0);

        // Marks the replay stopped (2), so the next togglePlayback in mode 2 starts it through
        // startRtmpPlay and controller.playCurrent.
        playState = 2;view.onPlayStateChange(playState);
    }

    public final boolean getHostOnly() {
        return hostOnly;
    }

    public final void setHostOnly(boolean hostOnly) {
        this.hostOnly = hostOnly;
    }

    public final boolean getCommitChecked() {
        return commitChecked;
    }

    /**
     * Play and pause toggle for the start button. In replay mode (2) it resumes from 1, starts
     * from -1 or 2, and pauses from 0. Any other mode stops a running stream and sets needRestart;
     * otherwise it starts one and reports the error to the view on failure.
     */
    final void togglePlayback() {
        switching = true;
        if (this.mode == 2) {
            if (playState == 1) {
                player.resume();
                playState = 0;
                view.onPlayStateChange(playState);
            } else if (playState == -1 || playState == 2) {
                if (startRtmpPlay(false)) {
                    playState = 0;
                    view.onPlayStateChange(playState);
                }
            } else if (playState == 0) {
                player.pause();
                playState = 1;
                view.onPlayStateChange(playState);
            }
        } else {
            if (playState == 0) {
                needRestart = true;
                releasePlayer(false);
            } else {
                if (startRtmpPlay(false)) {
                    playState = 0;
                    view.onPlayStateChange(playState);
                } else {
                    this.view.onStartPlayError();
                }
            }
        }

        switching = false;

    }

    /**
     * Builds the dialog only on first use and reuses it, so the brief text is taken from the room
     * info present at that first call.
     */
    public final void showDescDialog(final Activity context) {
        if (descDialog == null) {
            descDialog = new Dialog(context, R.style.host_info_dlg);
            descDialog.setCanceledOnTouchOutside(true);
            descDialog.setContentView(R.layout.live_meeting_desc);

            final Window dlgwin = descDialog.getWindow();
            final WindowManager.LayoutParams lp = dlgwin.getAttributes();
            // Full screen width and half its height, anchored to the bottom edge.
            lp.width = ScreenUtils.getScreenWidth(view.getCtx());
            lp.height = ScreenUtils.getScreenHeight(view.getCtx()) / 2;

            dlgwin.setGravity(Gravity.BOTTOM);

            descDialog.getWindow().setAttributes(lp);
            descDialog.getWindow().setWindowAnimations(R.style.sharelivedialog);
            ((TextView) descDialog.findViewById(R.id.live_meeting_live_web))
                    .setText(roomInfo.getRecord().getBrief());
        }

        ((Button) descDialog.findViewById(R.id.live_meeting_live_dismiss))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        if (descDialog != null)
                            descDialog.dismiss();
                    }
                });

        // The dismiss listener is attached again on every call before showing.
        descDialog.show();
    }

    /**
     * Clearing the pending fade first means each tap restarts a full 3-second window before
     * handleMessage hides the controls.
     */
    public final void showControllerTemporarily(){
        if(isReady) {
            handler.removeMessages(FADE_CONTROLLER_VIEW);
            view.getVideoCountrollerView().setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(FADE_CONTROLLER_VIEW, 3000);
        }
    }

    /**
     * Returns true only when playback really started. Replay mode asks the delegate; live needs a
     * URL that passes isValidPlayUrl, which also sets protocolType for startPlay. retry marks a
     * call from the Handler, which skips showing the controls and keeps state 1 on failure instead
     * of 2.
     */
    private boolean startRtmpPlay(boolean retry) {
        boolean successed = false;
        if (!view.getCtx().isFinishing()) {
            if (mode == 2) {
                successed = controller.playCurrent();
            } else if (isValidPlayUrl(playUrl, playerType)) {
                // A started stream clears needRestart, so a later resumePlayback may start it
                // again.
                needRestart = false;

                SxbLog.log(TAG, "startPlayRtmp...url = " + playUrl);

                // State 1 while the player is being set up; it becomes 0 or 2 below.
                playState = 1;
                view.onPlayStateChange(playState);

                TXLivePlayConfig mPlayConfig = new TXLivePlayConfig();
                // Minimum and maximum cache times are both 1.0, so automatic adjustment has no
                // range to move in.
                mPlayConfig.setAutoAdjustCacheTime(true);
                mPlayConfig.setMinAutoAdjustCacheTime(1.0F);
                mPlayConfig.setMaxAutoAdjustCacheTime(1.0F);
                player.setConfig(mPlayConfig);
                player.setPlayerView(view.getVideoView());
                // The listener is attached again on each start because releasePlayer detaches it.
                player.setPlayListener(this);
                player.enableHardwareDecode(false);

                // Rotate state 1 resets the render rotation to 0.
                if (view.getRotateState() == 1)
                    player.setRenderRotation(0);

                player.setRenderMode(1);

                final int result = player.startPlay(playUrl, protocolType);
                // Result -2 is only logged; it still goes down the failure path below.
                if (result == -2) SxbLog.log(TAG, "非腾讯云链接地址，若要放开限制，请联系腾讯云商务团队");

                // On a retry the start counts as attempted even if it failed; success is still
                // only result 0.
                if (retry || result == 0) {
                    if (result == 0) {
                        playState = 0;
                        view.onPlayStateChange(playState);
                    }
                    if (!retry) showControllerTemporarily();
                    playStartTime = System.currentTimeMillis();
                    successed = result == 0;
                } else {
                    playState = 2;
                    view.onPlayStateChange(playState);
                }
            }
        }
        return successed;
    }

    public final void stopPlayback() {
        releasePlayer(false);
    }

    // 停止播放
    private void releasePlayer(boolean needRetry) {
        // needRetry false marks the state stopped (2). True keeps the old state, so a live stream
        // still counts as playing (0) for the retry and for onPlayEvent.
        if (!needRetry) {
            playState = 2;
            view.onPlayStateChange(this.playState);
        }
        if (player != null) {
            // The listener is removed before stopping, so events from the stop do not reach
            // onPlayEvent again.
            player.setPlayListener(null);
            player.stopPlay(true);
        }
    }

    public final boolean isValidPlayUrl(final String playUrl, final int playerType) {
        boolean isValidType = false;

        if (TextUtils.isEmpty(playUrl)
                || (!playUrl.startsWith("http://")
                && !playUrl.startsWith("https://")
                && !playUrl.startsWith("rtmp://"))) {
            SxbLog.log(TAG, "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!");
        } else if (playerType == 1) { // 直播
            // Live checks "flv" before "m3u8" and without a dot, so a URL holding both is treated
            // as flv (1).
            if (playUrl.startsWith("rtmp://")) {
                isValidType = true;
                protocolType = 0;
            } else if ((playUrl.startsWith("http://") ||
                    playUrl.startsWith("https://")) &&
                    playUrl.contains("flv")) {
                protocolType = 1;
                isValidType = true;
            } else if ((playUrl.startsWith("http://") ||
                    playUrl.startsWith("https://")) &&
                    playUrl.contains("m3u8")) {
                protocolType = 3;
                isValidType = true;
            } else {
                SxbLog.log(TAG, "播放地址不合法，直播目前仅支持rtmp,flv播放方式!");
            }
        } else if (playerType == 2) { // 点播
            if (playUrl.startsWith("http://") || playUrl.startsWith("https://")) {
                if (playUrl.contains(".flv")) {
                    protocolType = 2;
                    isValidType = true;
                } else if (playUrl.contains(".m3u8")) {
                    protocolType = 3;
                    isValidType = true;
                } else if (playUrl.toLowerCase().contains(".mp4")) {
                    protocolType = 4;
                    isValidType = true;
                } else {
                    SxbLog.log(TAG, "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!");
                }
            } else {
                SxbLog.log(TAG, "播放地址不合法，点播目前仅支持flv,hls,mp4播放方式!");
            }
        } else {
            SxbLog.log(TAG, "播放地址不合法，目前仅支持rtmp,flv,hls,mp4播放方式!");
        }

        return isValidType;
    }

    /**
     * The value is passed through unchanged; the seek-bar max comes from EVT_PLAY_DURATION in
     * onPlayEvent.
     */
    public final void seekTo(int progress) {
        if (player != null)
            player.seek(progress);
    }

    /**
     * Tears down player, video view, timer and pending messages. listenersSet stays true, so a
     * later applyRoomInfo does not try to reschedule the cancelled timer.
     */
    public final void release() {
        if (player != null) {
            player.stopPlay(true);
        }
        if (this.view.getVideoView() != null) {
            this.view.getVideoView().onDestroy();
        }

        if (progressTask != null)
            progressTask.cancel();

        if (progressTimer != null) {
            progressTimer.cancel();
        }

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Replay is only paused, leaving playState unchanged. Live is stopped with state 2 on API 23
     * and up, and keeps running on older versions. The video view is paused in every mode.
     */
    public final void pausePlayback() {
        if (this.mode == 2) {
            if (player != null)
                player.pause();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                releasePlayer(false);
            }
        }

        if (this.view.getVideoView() != null) {
            this.view.getVideoView().onPause();
        }
    }


    public final void resumePlayback() {
        // A replay resumes only if it was playing (0), which pausePlayback leaves in place.
        if (this.mode == 2) {
            if (playState == 0) {
                if (player != null)
                    player.resume();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Live restarts on API 23 and up unless the user stopped it through
                // togglePlayback.
                if (!needRestart)
                    startRtmpPlay(false);
            }
        }

        if (this.view.getVideoView() != null) {
            this.view.getVideoView().onResume();
        }
    }

    // Rtmp Callback -------------------------------------
    //////////////////////////////////////////////////////////////////////////////////
    //
    //  Rtmp Callback
    //
    /////////////////////////////////////////////////////////////////////////////////
    @Override
    public final void onPlayEvent(int event, Bundle param) {
        // param must be non-null; its description is read for logging before any branch.
        SxbLog.log(TAG, "code = " + event + "msg = " + param.getString("EVT_DESCRIPTION"));

        if (event == 2005) // 播放进度
        {
            // While the user drags, progress events are dropped entirely.
            if (!seeking) {
                final int progress = param.getInt("EVT_PLAY_PROGRESS");
                final int duration = param.getInt("EVT_PLAY_DURATION");

                final long curTS = System.currentTimeMillis();

                // abs() also lets a clock that moved backwards pass the 500 ms throttle.
                if (Math.abs(curTS - lastProgressUpdate) >= 500) {
                    lastProgressUpdate = curTS;

                    if (view.getSeekBar() != null)
                        view.getSeekBar().setProgress(progress);

                    // In live mode the labels come from progressTask instead of player progress.
                    if (this.mode != 1) {
                        view.setCurrentDuration(String.format("%02d:%02d", progress / 60, progress % 60));

                        view.setTotalDuration(String.format("%02d:%02d", duration / 60, duration % 60));
                    }

                    if (view.getSeekBar() != null)
                        view.getSeekBar().setMax(duration);
                }
            }
        } else {
            if ((event == -2301) || (event == 2006)) // 网络断开或播放结束
            {
                // A live stream that was playing stops but keeps state 0, and scheduleRetry posts
                // a restart in 3 seconds.
                if (this.mode == 1 && this.playState == 0) {
                    releasePlayer(true);
                    scheduleRetry();
                    return;
                }
                releasePlayer(false);

                // Outside live and replay mode the error cover is shown and the clock reset.
                if ((this.mode != 1) && (this.mode != 2)) {
                    view.changeToVideoError(View.VISIBLE);
                    view.setCurrentDuration("00:00");
                }

                if (view.getSeekBar() != null)
                    view.getSeekBar().setProgress(0);
            } else if (event == 2007 && this.mode != 1) { // 加载中
                view.setSmallLoading();
            }

            // Any other negative event follows the same rule: retry while live and playing,
            // otherwise stop and possibly show the error cover.
            if (event < 0 && ((event != -2301) && (event != 2006))) {
                if (this.mode == 1 && this.playState == 0) {
                    releasePlayer(true);
                    scheduleRetry();
                } else {
                    releasePlayer(false);
                    if ((this.mode != 1) && (this.mode != 2)) {
                        view.changeToVideoError(View.VISIBLE);
                    }

                    if (view != null) {
                    }
                }
            } else if (event == 2004) // 开始播放
            {
                view.changeToVideoError(View.GONE);
                view.removeSmallLoading();

                // Only live mode sets playing from this event; replay state is set by
                // togglePlayback and startReplay.
                if (this.mode == 1) {
                    this.playState = 0;
                    view.onPlayStateChange(0);
                }
            }
        }
    }

    private void scheduleRetry() {
        // Clearing first keeps at most one retry pending, however many failures arrive.
        handler.removeMessages(RTMP_PLAY_RETRY);
        if (this.mode == 1) {
            SxbLog.log("retryPlay", "start retrying,...");
            handler.sendEmptyMessageDelayed(RTMP_PLAY_RETRY, 3000);
        }
    }

    @Override
    public final void onNetStatus(Bundle status) {
        // status must be non-null; every read key only feeds the log, apart from CACHE_SIZE and
        // NET_SPEED.
        SxbLog.log(TAG, "Current status, CPU:" + status.getString("CPU_USAGE") +
                ", RES:" + status.getInt("VIDEO_WIDTH") + "*" + status.getInt("VIDEO_HEIGHT") +
                ", SPD:" + status.getInt("NET_SPEED") + "Kbps" +
                ", FPS:" + status.getInt("VIDEO_FPS") +
                ", ARA:" + status.getInt("AUDIO_BITRATE") + "Kbps" +
                ", VRA:" + status.getInt("VIDEO_BITRATE") + "Kbps");

        final int bufferSize = status.getInt("CACHE_SIZE");
        SxbLog.log(TAG, "bufferSize -= " + bufferSize);
        // The counter counts reports with an empty buffer and zero speed across the whole session,
        // not only consecutive ones, and is reset only when it triggers.
        if ((bufferSize == 0) && (status.getInt("NET_SPEED") == 0))
            stallCount++;
        // On the 21st such report the player stops with its state kept, and a retry is posted if
        // the mode is live.
        if (stallCount > 20) {
            stallCount = 0;
            releasePlayer(true);
            scheduleRetry();
        }
    }

    // Network Http Callback -------------------------------------
    //////////////////////////////////////////////////////////////////////////////////
    //
    //  Network Http Callback
    //
    /////////////////////////////////////////////////////////////////////////////////
    @Override
    public final void onHttpResponse(final HttpResponse request) {
        // Any response toggles isReserved without reading its content, then the button is redrawn
        // and the matching state broadcast.
        isReserved = !isReserved;

        updateForecastButton();

        switch (request.getRequestId()) {
            case REQUEST_OPEN_REMIND:
                broadcastState(1);

                break;

            case REQUEST_CANCEL_REMIND:
                broadcastState(0);

                break;
        }
    }

    @Override
    public final void onHttpError(final HttpResponse request) {
    }

    private void broadcastState(int state) {
        // Local broadcast of 1 when a reminder was opened, 0 when it was cancelled, with
        // foreshowId, for receivers inside the same app process.
        Intent intent = new Intent("ACTION_CHANGE_STATE");
        intent.putExtra("state", state);
        intent.putExtra("id", foreshowId);
        LocalBroadcastManager.getInstance(view.getCtx()).sendBroadcast(intent);
    }

    // 动态改变界面
    public final <T> void changeState(int liveStatus, T mideaIdOrMsg) {
        // Does nothing when the status equals the current mode. Each pass clears a pending retry
        // and stores the status before the switch. Case 2 with no record URL turns the status into
        // 5 and loops again, so a call with 2 ends in mode 5 with the generating toast and the
        // error cover.
        while (mode != liveStatus) {
            handler.removeMessages(RTMP_PLAY_RETRY);
            mode = liveStatus;

            switch (liveStatus) {
                case 0: // 等待开播
                    long liveStartTime = roomInfo.getRecord().getBeginTime();
                    roomInfo.getRecord().getServerCurrentTime();
                    view.changeToWait(liveStartTime); // 显示等待界面
                    // showController only takes effect once isReady is true.
                    showController();

                    return;
                case 1: // 直播中
                    if (isReady) {
                        try {
                            // The argument is parsed as seconds; a non-numeric value such as ""
                            // from refreshPlayState is ignored and keeps the current count.
                            elapsedSeconds = Long.parseLong(String.valueOf(mideaIdOrMsg));
                        } catch (Exception e) {
                        }

                        view.changeToPlaying(playUrl, liveStatus); // 视频在播
                        showController();
                    } else
                        view.setBigPlayerBtnState(true);

                    view.changeTo(1);
                    return;
                case 2: // 回放
                    final java.util.List<com.veldania.souyue.live.net.resp.LiveReviewStatusResp.RecordUrl> recordUrl = roomInfo.getRecord().getLiveRecordUrl();
                    // A null or empty URL list falls through to the generating-replay handling
                    // below.
                    if (recordUrl != null && !recordUrl.isEmpty()) {
                        if (isReady) {
                            view.changeToPlayReplay(); // 播放回放
                        }

                        if (isReady) {
                            view.setVideoControlType(liveStatus);
                            showController();
                        }

                        return;
                    }
                    // 没有回放地址时按回放生成中处理
                    liveStatus = 5;
                    mideaIdOrMsg = null;
                    continue;

                case 3:
                case 4: // 回放已删除
                    ToastUtils.makeText(view.getCtx(), "该回放已被删除", Toast.LENGTH_SHORT);
                    ToastUtils.show();
                    // break leaves only the switch, reaching the error cover below.
                    break;
                case 5: // 回放生成中
                    ToastUtils.makeText(view.getCtx(), "回放生成中，先看看其他直播吧", Toast.LENGTH_SHORT);
                    ToastUtils.show();

                    break;

                case 6: // 暂停，显示附带的消息
                    view.changeToPause(String.valueOf(mideaIdOrMsg));
                    hideController();

                    return;
            }

            // 其他状态显示错误界面
            view.changeToVideoError(View.VISIBLE);
            hideController();
            // Ends the loop after the error cover for statuses 3, 4, 5 and any status not listed.
            break;
        }
    }

    /**
     * Shows the controls only when ready and a controller view exists.
     */
    private void showController() {
        if (isReady && view != null && view.getVideoCountrollerView() != null)
            view.getVideoCountrollerView().setVisibility(View.VISIBLE);
    }

    private void hideController() {
        if (view != null && view.getVideoCountrollerView() != null)
            view.getVideoCountrollerView().setVisibility(View.GONE);
    }

    // timer tasks
    TimerTask progressTask = new TimerTask() {
        // Runs on the Timer thread each second. It counts elapsedSeconds there only in live mode
        // (not in pause, 6), then posts the formatting to the UI thread: 3725 seconds shows
        // "62:05".
        @Override
        public final void run() {
            if (mode != 6) {
                if (mode == 1) {
                    ++elapsedSeconds;
                    view.getCtx().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            final String text = String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60);
                            view.setCurrentDuration(text);
                        }
                    });
                }
            }
        }
    };

    /**
     * Created with the presenter, but scheduled only in applyRoomInfo's one-time setup and
     * cancelled in release.
     */
    Timer progressTimer = new Timer();

    /**
     * Set by the first complete applyRoomInfo; guards the listener setup, player creation and
     * timer scheduling.
     */
    private boolean listenersSet = false;
}
