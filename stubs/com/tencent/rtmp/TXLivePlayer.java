// Stand-in for the Tencent RTMP SDK's live/VOD player. Nothing is decoded: a start on an
// rtmp/http/https URL succeeds and then reports, on the main thread, play begin (2004, with
// EVT_PLAY_PROGRESS) and one net status (VIDEO_WIDTH, VIDEO_HEIGHT, CACHE_SIZE); the view shows a
// solid frame while playing. Other URLs return -1 and report nothing.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePlayer {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePlayListener listener;
    private TXLivePlayConfig config = new TXLivePlayConfig();
    private TXCloudVideoView view;
    private int renderRotation;
    private int renderMode;
    private boolean hardwareDecode;
    private boolean playing;
    private boolean paused;
    private int position; // seconds into the stream

    public TXLivePlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setPlayListener(ITXLivePlayListener listener) {
        this.listener = listener;
    }

    public void setConfig(TXLivePlayConfig config) {
        this.config = config;
    }

    public void enableHardwareDecode(boolean enable) {
        hardwareDecode = enable;
    }

    /** Returns 0 when started, -1 for an empty URL or a scheme other than rtmp, http, https. */
    public int startPlay(String url, int type) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("rtmp://") || url.startsWith("http://")
                || url.startsWith("https://"))) {
            return -1;
        }
        handler.removeCallbacksAndMessages(null);
        playing = true;
        paused = false;
        position = 0;
        if (view != null) {
            view.setBackgroundColor(Color.DKGRAY);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle begin = new Bundle();
                begin.putString("EVT_DESCRIPTION", "play begin");
                begin.putInt("EVT_PLAY_PROGRESS", position);
                if (listener != null) {
                    listener.onPlayEvent(PLAY_EVT_PLAY_BEGIN, begin);
                }
                // The stand-in stream is portrait 540x960; its cache fills to the configured time.
                Bundle status = new Bundle();
                status.putInt("VIDEO_WIDTH", 540);
                status.putInt("VIDEO_HEIGHT", 960);
                status.putInt("CACHE_SIZE", (int) (1000 * (config.autoAdjustCacheTime
                        ? config.maxAutoAdjustCacheTime : config.minAutoAdjustCacheTime)));
                if (listener != null) {
                    listener.onNetStatus(status);
                }
            }
        });
        return 0;
    }

    /** Stops playing; pending events are dropped and, if asked, the last frame is cleared. */
    public int stopPlay(boolean clearLastFrame) {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        paused = false;
        position = 0;
        if (clearLastFrame && view != null) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return 0;
    }

    public void pause() {
        paused = playing;
    }

    public void resume() {
        paused = false;
    }

    /** Moves a playing stream to the given second. */
    public int seek(int seconds) {
        if (!playing) {
            return -1;
        }
        position = Math.max(0, seconds);
        return 0;
    }
}
