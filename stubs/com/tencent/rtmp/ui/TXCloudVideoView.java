// Stand-in for the Tencent RTMP SDK's video render view: a FrameLayout on which the stand-in
// player and pusher paint a solid "frame" while they render; destroying it clears the frame.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The stand-in has no live surface to suspend: the painted frame simply stays.
    public void onResume() {
    }

    public void onPause() {
    }

    /** Releases the renderer: the last frame goes. */
    public void onDestroy() {
        setBackgroundColor(Color.TRANSPARENT);
    }
}
