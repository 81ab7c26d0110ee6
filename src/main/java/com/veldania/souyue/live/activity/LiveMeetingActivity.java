/*
 * Runs one meeting room screen. onCreate binds the views, creates the presenters and the room
 * manager, then requests room info for the intent's foreshow id. onRoomInfo keeps the first
 * record, shows its title and count, stores the clock offset and hands every response to
 * LiveMeetingPresenter, which calls back through the MeetingView methods to change state and play.
 * The first response carrying a record also joins the IM room, and entering it starts the chat
 * notifications. Playback pauses and resumes only in presenter modes 1 and 2, and onDestroy stops
 * the countdown and releases all three helpers.
 */
package com.veldania.souyue.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.base.BaseActivity;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.LiveInfoJson;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.model.SynchronizeInfo;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.GetRoomInfoRequest;
import com.veldania.souyue.live.net.resp.LiveGetRoomInfo;
import com.veldania.souyue.live.utils.PreferenceUtils;

import live.ui.ChatListPresenter;
import live.ui.ChatRoomManager;
import live.ui.LiveMeetingPresenter;
import live.ui.RequestManager;
import meeting.MeetingView;
import view.LiveMessageView;
import view.LiveRoomListener;

/**
 * 会议直播：等待开播倒计时、直播、分段回放、暂停，以及聊天列表。
 * LiveMeetingPresenter 按房间信息切换状态并驱动播放（回放时经 ReviewPlayerDelegate），
 * ChatListPresenter 管理聊天、人数和后台的状态命令。
 */
public class LiveMeetingActivity extends BaseActivity implements MeetingView, LiveMessageView, View.OnClickListener {
    /**
     * Id given to the room info request.
     */
    private static final int REQUEST_ROOM_INFO = 1005;

    private LiveMeetingPresenter presenter;
    private ChatListPresenter chatListPresenter;
    private ChatRoomManager chatRoomManager;
    private final Handler handler = new Handler();

    private TXCloudVideoView videoView;
    private View videoContainer, controller, loading, bigPlayBtn;
    private ImageView cover, commitBtn;
    private TextView titleView, statusView, membersView, noticeView, currentView, totalView, forecastBtn;
    private Button startBtn, rotateBtn;
    private SeekBar seekBar;
    private ListView chatList;

    /**
     * First room record received. Later responses never replace it, and the description button
     * does nothing until it is set.
     */
    private LiveInfoJson record;
    /**
     * Start time on the server clock, read by the countdown.
     */
    private long beginTime;
    /**
     * 1 means portrait and 2 landscape, and rotate flips between them.
     */
    private int rotateState = 1;

    /** 会议直播入口，foreshowId 为预告 ID */
    public static void invoke(Context ctx, String foreshowId) {
        Intent intent = new Intent(ctx, LiveMeetingActivity.class);
        intent.putExtra("foreshowId", foreshowId);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the screen awake while the meeting is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_live_meeting);
        videoView = (TXCloudVideoView) findViewById(R.id.live_meeting_video_view);
        videoContainer = findViewById(R.id.live_meeting_video_container);
        controller = findViewById(R.id.live_meeting_controller);
        loading = findViewById(R.id.live_meeting_loading);
        bigPlayBtn = findViewById(R.id.live_meeting_big_play);
        cover = (ImageView) findViewById(R.id.live_meeting_cover);
        commitBtn = (ImageView) findViewById(R.id.live_meeting_commit);
        titleView = (TextView) findViewById(R.id.live_meeting_title);
        statusView = (TextView) findViewById(R.id.live_meeting_status);
        membersView = (TextView) findViewById(R.id.live_meeting_members);
        noticeView = (TextView) findViewById(R.id.live_meeting_notice);
        currentView = (TextView) findViewById(R.id.live_meeting_current);
        totalView = (TextView) findViewById(R.id.live_meeting_total);
        forecastBtn = (TextView) findViewById(R.id.live_meeting_forecast);
        startBtn = (Button) findViewById(R.id.live_meeting_start);
        rotateBtn = (Button) findViewById(R.id.live_meeting_rotate);
        seekBar = (SeekBar) findViewById(R.id.live_meeting_seek);
        chatList = (ListView) findViewById(R.id.live_meeting_chat_list);
        findViewById(R.id.live_meeting_back).setOnClickListener(this);
        findViewById(R.id.live_meeting_desc_btn).setOnClickListener(this);
        bigPlayBtn.setOnClickListener(this);

        // 播放器、按钮和进度条由 presenter 在收到房间信息后接管，回放时它再建 ReviewPlayerDelegate
        presenter = new LiveMeetingPresenter(this, getIntent().getStringExtra("foreshowId"));
        // The chat adapter is set up before any message can arrive.
        chatListPresenter = new ChatListPresenter(this, chatList);
        chatListPresenter.setLiveMessageView(this);
        chatListPresenter.setupAdapter();
        // roomListener is an instance field, so it is already set when this runs in onCreate.
        chatRoomManager = new ChatRoomManager(this, roomListener);

        GetRoomInfoRequest request = new GetRoomInfoRequest(REQUEST_ROOM_INFO, new HttpResponseListener() {
            @Override
            public void onHttpResponse(HttpResponse response) {
                // The response data is cast to LiveGetRoomInfo. A null value reaches onRoomInfo,
                // which treats it as having no record.
                onRoomInfo((LiveGetRoomInfo) response.getData());
            }

            @Override
            public void onHttpError(HttpResponse response) {
                exitWithMsg(getString(R.string.live_meeting_load_error));
            }
        });
        // Sends the foreshow id, the current user's id and 0.
        request.setParams(getIntent().getStringExtra("foreshowId"), MySelfInfo.getInstance().getId(), 0);
        RequestManager.getInstance().sendRequest(this, request);
    }

    private void onRoomInfo(LiveGetRoomInfo info) {
        // The response may arrive after the screen began closing, and then nothing is touched.
        if (isFinishing()) {
            return;
        }
        LiveInfoJson rec = info == null ? null : info.getRecord();
        // Only the first record sets the title, ids, count and clock offset.
        if (rec != null && record == null) {
            record = rec;
            titleView.setText(rec.getTitle());
            CurLiveInfo.setTitle(rec.getTitle());
            if (!TextUtils.isEmpty(rec.getLiveId())) {
                CurLiveInfo.setLiveId(rec.getLiveId());
                // The room number is the live id read as an int, so "10024" becomes 10024.
                CurLiveInfo.setRoomNum(Integer.parseInt(rec.getLiveId()));
            }
            chatListPresenter.setWatchCount(rec.getWatchCount());
            doMemberIn(rec.getWatchCount());
            // 保存本机与服务器的时间差，倒计时按服务器时间走
            PreferenceUtils.putLong(this, "SP_SERVER_TIME", System.currentTimeMillis() - rec.getServerCurrentTime());
        }
        // Every response is passed on, with or without a record, so the presenter can change state
        // each time.
        presenter.applyRoomInfo(info);
        // 进入房间的 IM 群后聊天列表才开始收发
        if (rec != null && !isFinishing() && !chatRoomManager.isInRoom()) {
            // isInRoom keeps a second response from joining the room again.
            chatRoomManager.joinRoom();
        }
    }

    private final LiveRoomListener roomListener = new LiveRoomListener() {
        @Override
        public void enterIMRoomComplete(int id_status, boolean succ) {
            // Chat notifications start once the IM room entry completes.
            chatListPresenter.startMeetingNotify();
        }

        @Override
        public void enterRoomComplete(int id_status, boolean succ) {
        }

        @Override
        public void quiteRoomComplete(int id_status, boolean succ) {
        }

        @Override
        public void quiteIMRoomComplete(int id_status, boolean succ) {
        }

        @Override
        public void memberQuiteLive(String[] ids) {
        }

        @Override
        public void memberJoinLive(String[] ids) {
        }

        @Override
        public void alreadyInLive(String[] ids) {
        }

        @Override
        public void enterRoomFiled(int id_status) {
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.live_meeting_back) {
            finish();
        } else if (id == R.id.live_meeting_desc_btn) {
            // Before the first record there is nothing to describe, so the tap is ignored.
            if (record != null) {
                presenter.showDescDialog(this);
            }
        } else if (id == R.id.live_meeting_big_play) {
            // Hides the big button, then taps the start button, whose handler the presenter
            // installs, so both buttons share one start path.
            setBigPlayerBtnState(false);
            startBtn.performClick();
        }
    }

    private boolean isPlayingMode() {
        // Mode values are the presenter's own. Only 1 and 2 forward pause and resume.
        return presenter.mode == 1 || presenter.mode == 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Chat messages resume on every resume, whatever the mode.
        chatListPresenter.resumeMessages();
        if (isPlayingMode()) {
            presenter.resumePlayback();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isPlayingMode()) {
            presenter.pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so it cannot run against a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        presenter.release();
        chatListPresenter.release();
        chatRoomManager.release();
    }

    // MeetingView -------------------------------------
    @Override
    public Activity getCtx() {
        return this;
    }

    @Override
    public TXCloudVideoView getVideoView() {
        return videoView;
    }

    @Override
    public View getVideoContainerView() {
        return videoContainer;
    }

    @Override
    public View getVideoCountrollerView() {
        return controller;
    }

    @Override
    public SeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public View getStartBtn() {
        return startBtn;
    }

    @Override
    public View getRotateBtn() {
        return rotateBtn;
    }

    @Override
    public TextView getForecastBtn() {
        return forecastBtn;
    }

    @Override
    public ImageView getCommitBtn() {
        return commitBtn;
    }

    @Override
    public int getRotateState() {
        return rotateState;
    }

    /** 竖屏与横屏切换；横屏时视频占满，其他区域隐藏 */
    @Override
    public void rotate() {
        // Flips 1 to 2 and 2 to 1, then lays out for the new state.
        rotateState = rotateState == 1 ? 2 : 1;
        boolean land = rotateState == 2;
        setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int others = land ? View.GONE : View.VISIBLE;
        findViewById(R.id.live_meeting_top).setVisibility(others);
        findViewById(R.id.live_meeting_actions).setVisibility(others);
        // In portrait the chat list comes back only if the chat presenter still marks it visible.
        chatList.setVisibility(!land && chatListPresenter.isVisible() ? View.VISIBLE : View.GONE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        // Portrait uses 220 dp in pixels, so density 2 gives 440 px. Landscape uses height 0 with
        // weight 1, so the video fills the space left in the parent.
        lp.height = land ? 0 : (int) (220 * getResources().getDisplayMetrics().density);
        lp.weight = land ? 1 : 0;
        videoContainer.setLayoutParams(lp);
    }

    @Override
    public void toggleCommitState(boolean show) {
        // toggleVisible flips instead of setting, so it runs only when the state differs from
        // show.
        if (chatListPresenter.isVisible() != show) {
            chatListPresenter.toggleVisible();
        }
    }

    @Override
    public void setCurrentDuration(String time) {
        currentView.setText(time);
    }

    @Override
    public void setTotalDuration(String time) {
        totalView.setText(time);
    }

    /** 直播只显示已播时长，回放显示进度条和总时长 */
    @Override
    public void setVideoControlType(int type) {
        // Type 1 hides the seek bar and total duration but keeps their space. Any other type shows
        // both.
        int vis = type == 1 ? View.INVISIBLE : View.VISIBLE;
        seekBar.setVisibility(vis);
        totalView.setVisibility(vis);
    }

    @Override
    public void onPlayStateChange(int state) {
        // State 0 labels the button pause, and any other state labels it play.
        startBtn.setText(state == 0 ? R.string.live_meeting_pause : R.string.live_meeting_play);
    }

    @Override
    public void onStartPlayError() {
        Toast.makeText(this, R.string.live_meeting_play_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setSmallLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void removeSmallLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void setBigPlayerBtnState(boolean show) {
        bigPlayBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void changeTo(int liveStatus) {
        String[] states = getResources().getStringArray(R.array.live_meeting_states);
        // An index outside the string array gives a blank label instead of throwing.
        statusView.setText(liveStatus >= 0 && liveStatus < states.length ? states[liveStatus] : "");
    }

    private void showNotice(String text) {
        // Stopping the countdown first lets any notice, or null, replace the ticking text, and
        // keeps at most one countdown pending.
        handler.removeCallbacks(countdown);
        noticeView.setText(text);
        // Null hides the notice view.
        noticeView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    private final Runnable countdown = new Runnable() {
        @Override
        public void run() {
            // The server's current time is local time minus the stored offset, with 0 when no
            // offset is stored.
            long serverNow = System.currentTimeMillis() - PreferenceUtils.getLong(LiveMeetingActivity.this, "SP_SERVER_TIME", 0);
            // Whole seconds left, so 3725 s shows as 01:02:05. Integer division makes anything
            // under one second count as 0.
            long left = (beginTime - serverNow) / 1000;
            if (left > 0) {
                showNotice(getString(R.string.live_meeting_wait,
                        String.format("%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60)));
                // Reposts itself every second while time remains.
                handler.postDelayed(this, 1000);
            } else {
                // Once the start time is reached it shows the soon notice and stops rescheduling.
                showNotice(getString(R.string.live_meeting_soon));
            }
        }
    };

    @Override
    public void changeToWait(long beginTime) {
        this.beginTime = beginTime;
        // Shows the first state label, then runs the first tick at once instead of a second later.
        changeTo(0);
        countdown.run();
    }

    @Override
    public void changeToPlaying(String playUrl, int liveStatus) {
        // Clears any countdown or pause notice before playing.
        showNotice(null);
        setBigPlayerBtnState(false);
        presenter.startPlay(playUrl, liveStatus);
    }

    @Override
    public void changeToPlayReplay() {
        showNotice(null);
        // Labels the status with array entry 2 before the presenter starts the replay.
        changeTo(2);
        presenter.startReplay();
        // 与点击开始按钮一样，从第一段开始播放
        startBtn.performClick();
    }

    @Override
    public void changeToPause(String msg) {
        showNotice(msg);
    }

    @Override
    public void changeToVideoError(int visibility) {
        // The cover follows the given visibility, and hiding it also clears the notice.
        cover.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            showNotice(null);
        }
    }

    @Override
    public void exitWithMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        finish();
    }

    // LiveMessageView -------------------------------------
    @Override
    public void doMemberIn(int memberCount) {
        // Appends the live_member_text string to the count, so 12 comes out as "12" followed by
        // that text.
        membersView.setText(memberCount + getString(R.string.live_member_text));
    }

    @Override
    public void synchronizeInfo(SynchronizeInfo info) {
        // Counts of 0 or less are ignored, so a sync never overwrites the shown count with zero.
        if (info.getWatchCount() > 0) {
            chatListPresenter.setWatchCount(info.getWatchCount());
            CurLiveInfo.setMembers(info.getWatchCount());
            doMemberIn(info.getWatchCount());
        }
    }

    /** 后台强制暂停（0）或结束（1）：停止播放，按暂停或回放生成中显示 */
    @Override
    public void forceEndLive(int code) {
        // Playback stops before the state change. Code 0 then goes to presenter state 6 and any
        // other code to 5, both with the paused message.
        presenter.stopPlayback();
        presenter.changeState(code == 0 ? 6 : 5, getString(R.string.live_meeting_paused));
    }
}
