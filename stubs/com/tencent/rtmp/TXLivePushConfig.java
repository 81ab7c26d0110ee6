// Stand-in for the Tencent RTMP SDK's pusher config: the encoding and camera settings it holds.
package com.tencent.rtmp;

import android.graphics.Bitmap;

public class TXLivePushConfig {
    boolean autoAdjustBitrate;
    boolean frontCamera = true;
    int videoResolution;
    int videoBitrate;
    boolean hardwareAcceleration;
    int homeOrientation;
    Bitmap pauseImg;

    public void setAutoAdjustBitrate(boolean auto) {
        autoAdjustBitrate = auto;
    }

    public void setFrontCamera(boolean front) {
        frontCamera = front;
    }

    /** 0: 360x640, 1: 540x960, 2: 720x1280. */
    public void setVideoResolution(int resolution) {
        videoResolution = resolution;
    }

    public void setVideoBitrate(int kbps) {
        videoBitrate = kbps;
    }

    public void setHardwareAcceleration(boolean hardware) {
        hardwareAcceleration = hardware;
    }

    public void setHomeOrientation(int orientation) {
        homeOrientation = orientation;
    }

    public void setPauseImg(Bitmap bitmap) {
        pauseImg = bitmap;
    }
}
