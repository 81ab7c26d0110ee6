// Stand-in for the Tencent RTMP SDK's background-music player: the app never starts one, so
// stopping has nothing to release.
package com.tencent.rtmp.audio;

public class TXAudioPlayer {
    public void stop() {
    }
}
