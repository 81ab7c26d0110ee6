// Stand-in for the Tencent RTMP SDK's camera pusher. No camera or encoder: the preview paints a
// solid frame on the view, startPusher on an rtmp URL returns 0 and then reports push begin
// (1002) on the main thread; other URLs return -1. It keeps the camera, flash, beauty, config
// and paused state its calls imply.
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXLivePusher {
    public static final int PUSH_EVT_PUSH_BEGIN = 1002;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ITXLivePushListener listener;
    private TXLivePushConfig config = new TXLivePushConfig();
    private TXCloudVideoView preview;
    private boolean frontCamera = true;
    private boolean flashOn;
    private int beautyLevel;
    private int whitenessLevel;
    private int renderRotation;
    private boolean pushing;
    private boolean paused;

    public TXLivePusher(Context context) {
    }

    public void setPushListener(ITXLivePushListener listener) {
        this.listener = listener;
    }

    public void setRenderRotation(int rotation) {
        renderRotation = rotation;
    }

    /** Takes the config; its camera facing applies from now on. */
    public void setConfig(TXLivePushConfig config) {
        this.config = config;
        frontCamera = config.frontCamera;
    }

    /** Levels 0 to 9 each; anything else is refused. */
    public boolean setBeautyFilter(int beauty, int whiteness) {
        if (beauty < 0 || beauty > 9 || whiteness < 0 || whiteness > 9) {
            return false;
        }
        beautyLevel = beauty;
        whitenessLevel = whiteness;
        return true;
    }

    public void startCameraPreview(TXCloudVideoView view) {
        preview = view;
        if (view != null) {
            view.setBackgroundColor(frontCamera ? Color.GRAY : Color.DKGRAY);
        }
    }

    public void stopCameraPreview(boolean clearLastFrame) {
        if (clearLastFrame && preview != null) {
            preview.setBackgroundColor(Color.TRANSPARENT);
        }
        preview = null;
        flashOn = false;
    }

    /** Returns 0 when started, -1 for an empty or non-rtmp URL. */
    public int startPusher(String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("rtmp://")) {
            return -1;
        }
        handler.removeCallbacksAndMessages(null);
        pushing = true;
        paused = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Bundle begin = new Bundle();
                begin.putString("EVT_DESCRIPTION", "push begin");
                if (listener != null) {
                    listener.onPushEvent(PUSH_EVT_PUSH_BEGIN, begin);
                }
            }
        });
        return 0;
    }

    public void stopPusher() {
        handler.removeCallbacksAndMessages(null);
        pushing = false;
        paused = false;
    }

    /** While paused the config's pause image is what viewers get. */
    public void pausePusher() {
        paused = pushing;
    }

    public void resumePusher() {
        paused = false;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
        config.frontCamera = frontCamera;
        flashOn = false;
        if (preview != null) {
            startCameraPreview(preview);
        }
    }

    /** The front camera has no flash; the back camera's flash works while its preview runs. */
    public boolean turnOnFlashLight(boolean on) {
        if (frontCamera || preview == null) {
            return false;
        }
        flashOn = on;
        return true;
    }
}
