/*
 * Runs the viewer side of a live room. requestRoomInfo fetches the room, and updateRoomInfo copies
 * host and room details into the static CurLiveInfo fields. It then seeds the shared elapsed
 * counter, starts the base timer and hands the play URL to the view, whose startPlay configures a
 * reusable TXLivePlayer. The player listener tells the view once that playback has begun, and
 * timer messages push elapsed time to the view. onResume, onPause and stopTimer must be driven
 * from the host screen's lifecycle so the video view and player follow it.
 */
package live.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayConfig;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.LiveInfoJson;
import com.veldania.souyue.live.model.LiveUserInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.GetRoomInfoRequest;
import com.veldania.souyue.live.net.resp.LiveGetRoomInfo;
import com.veldania.souyue.live.utils.SxbLog;
import com.veldania.souyue.live.utils.ToastUtils;
import view.LiveGiftListener;

public class LivePlayPresenter extends LivePlayerBase implements HttpResponseListener {
    private static final String    		TAG = LivePlayPresenter.class.getName();
    private boolean isPaused;
    private TXCloudVideoView videoView; //视频图像显示View
    private TXLivePlayer player;        //腾讯播放器
    private int playType = 0;           //视频流媒体类型
    private boolean isPlaying = false;  //是否正在播放
    /**
     * Only ever set to true, so playStarted reaches the view at most once for the life of this
     * presenter, even if startPlay runs again.
     */
    private boolean firstFrameShown = false; //是否已通知开始播放
    /**
     * Either callback may report the start first; whichever first sees a positive progress or
     * cache value flips firstFrameShown, and the other then stays silent.
     */
    private ITXLivePlayListener playListener = new ITXLivePlayListener() {
        @Override
        public void onPlayEvent(int event, Bundle bundle) {
            SxbLog.e(TAG, "onPlayEvent i: " + bundle.toString());
            if (!firstFrameShown && bundle.getInt("EVT_PLAY_PROGRESS") > 0 && playView != null) {
                playView.playStarted();
                firstFrameShown = true;
            }
        }

        @Override
        public void onNetStatus(Bundle bundle) {
            // Every status report re-chooses the rotation, so a stream that changes shape is
            // corrected live: a 640x360 frame gets 270 degrees, while 360x640 or a square frame
            // gets 0.
            SxbLog.e(TAG, "onNetStatus : " + bundle.toString());
            //横屏视频旋转显示
            if (bundle.getInt("VIDEO_WIDTH") > bundle.getInt("VIDEO_HEIGHT")) {
                if (player != null) {
                    player.setRenderRotation(270);
                }
            } else if (player != null) {
                player.setRenderRotation(0);
            }
            if (!firstFrameShown && bundle.getInt("CACHE_SIZE") > 0 && playView != null) {
                playView.playStarted();
                firstFrameShown = true;
            }
        }
    };
    private LiveGiftListener playView;

    public LivePlayPresenter(Context context, TXCloudVideoView videoView, LiveGiftListener playView){
        super(context);
        this.videoView = videoView;
        this.playView = playView;

        // Message 1 forwards the shared elapsed value to the view. Returning false lets the
        // Handler's own handleMessage run as well.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        if (playView != null) {
                            playView.updateWallTime(elapsed);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Before startPlay has created a player, only the video view is resumed.
     */
    public final void onResume() {
        videoView.onResume();
        if (!isPaused && player != null) {
            player.resume(); //恢复正在播放
        }
    }

    public final void onPause() {
        videoView.onPause();
        if (!isPaused && player != null) {
            player.pause(); //暂停正在播放
        }
    }

    /**
     * The base timer is stopped first, then the view is destroyed and playback stopped with its
     * last frame cleared.
     */
    @Override
    public final void stopTimer() {
        super.stopTimer();
        videoView.onDestroy();
        if (!isPaused && player != null) {
            playListener = null;
            player.stopPlay(true); //停止播放并且清空最后一帧图片
        }
    }

    @Override
    public void onHttpResponse(HttpResponse request) {
        switch (request.getRequestId()) {
            case 1005:
                updateRoomInfo(request);
                break;
            case 10036:
                request.getData();
                if (playView != null) {
                    // 播放地址的返回结果暂不处理
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHttpError(HttpResponse request) {
        switch (request.getRequestId()) {
            case 1005:
                ToastUtils.showToast(context, R.string.live_end_tips);
                playView.finishActivity();
                break;
            case 10036:
                String msg = context.getString(R.string.network_error);
                if (RequestManager.isNetworkAvailable(context)) {
                    msg = msg + "，获取播放地址失败！";
                }
                ToastUtils.showToast(context, msg);
                if (playView != null) {
                    playView.finishActivity();
                }
                break;
            default:
                break;
        }
    }

    /**
     * getPlayType chooses the stream type from the URL, and -1 makes the call do nothing. The
     * player is created once and reused, but its view, rotation, listener and config are reapplied
     * on every call. A non-zero result from the SDK's startPlay detaches the listener, stops the
     * player and finishes the activity.
     */
    public final void startPlay(String mPlayUrl) {
        int playType = getPlayType(isPaused, mPlayUrl); //获取流媒体类型
        if (playType != -1) {
            this.playType = playType;
            if (player == null) { 
            	//初始化播放器对象
                player = new TXLivePlayer(context); 
            }
            player.setPlayerView(videoView); //设置渲染View
            player.setRenderRotation(0);
            player.setRenderMode(0);    //设置渲染模式（平铺，全屏）
            player.setPlayListener(playListener); //设置播放事件回调
            TXLivePlayConfig mTXPlayConfig = new TXLivePlayConfig();
            mTXPlayConfig.setAutoAdjustCacheTime(true); //是否自动调整缓存时间，为true时，会智能控制播放器缓存的大小
            // Setting the minimum and maximum to the same 1 pins the automatic cache adjustment to
            // a single value.
            mTXPlayConfig.setMinAutoAdjustCacheTime(1); //播放器的最小缓存时间
            mTXPlayConfig.setMaxAutoAdjustCacheTime(1); //播放器的最大缓存时间
            player.setConfig(mTXPlayConfig);
            // Decoding is forced to software.
            player.enableHardwareDecode(false);
            if (player.startPlay(mPlayUrl, this.playType) != 0) { 
            	//开始播放失败
                videoView.onPause(); 
                if (player != null) {
                    player.setPlayListener(null); //设置播放事件回调为空
                    player.stopPlay(true); // 停止播放并且清空最后一帧图片
                    isPlaying = false;
                }
                playView.finishActivity();
            } else {
                isPlaying = true;
            } 
        }
    }

    /**
     * The room is identified by the live id and room number in CurLiveInfo, together with the
     * current user's id.
     */
    public final void requestRoomInfo() { //获取直播间信息
        GetRoomInfoRequest getRoomInfoRequest = new GetRoomInfoRequest(1005, this);
        getRoomInfoRequest.setParams(CurLiveInfo.getLiveId(),
                MySelfInfo.getInstance().getId(), CurLiveInfo.getRoomNum());
        RequestManager.getInstance().sendRequest(context, getRoomInfoRequest);
    }

    /**
     * Host fields are copied only when a host object came back. Status 1 means live: for example,
     * a time span of 120 becomes elapsed = 120 before the timer starts and the URL is passed to
     * the view. Status 2 shows the deleted-live tip, and any other status, or a missing record,
     * shows the ended tip. Both of these close the screen.
     */
    private void updateRoomInfo(HttpResponse request) {
        LiveGetRoomInfo roomInfo = (LiveGetRoomInfo) request.getData();
        LiveInfoJson liveInfo = roomInfo.getRecord();
        LiveUserInfo hostInfo = roomInfo.getHost();
        if (hostInfo != null) {
            CurLiveInfo.setHostAvator(hostInfo.getUserImage());
            CurLiveInfo.setHostName(hostInfo.getNickname());
            CurLiveInfo.setHostID(hostInfo.getUserId());
            CurLiveInfo.setCharmCount(hostInfo.getCharmCount());
            SxbLog.d(TAG, "get room info hostId:" + CurLiveInfo.getHostID());
        }
        if (liveInfo != null && liveInfo.getLiveStatus() == 1) {
            CurLiveInfo.setMembers(liveInfo.getWatchCount());
            CurLiveInfo.setShareShortUrl(liveInfo.getShortUrl());
            CurLiveInfo.setTitle(liveInfo.getTitle());
            elapsed = liveInfo.getTimeSpan();
            startTimer();
            playView.startPlay(liveInfo.getPlayUrl());
        } else {
            if (liveInfo != null && liveInfo.getLiveStatus() == 2) {
                ToastUtils.showToast(context, R.string.live_end_tips_delete);
                playView.finishActivity();
            } else {
                ToastUtils.showToast(context, R.string.live_end_tips);
                playView.finishActivity();
            }
        }
    }
}
