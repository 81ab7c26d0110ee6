/*
 * Shared base for the players. It maps a play URL and a live flag to a numeric play type, and it
 * runs a one-second tick timer that posts messages to a handler supplied by a subclass. It also
 * shows or hides a loading overlay keyed by loading state and formats second counts as text.
 * elapsed is advanced on the timer thread and can be reset through setElapsed.
 */
package live.ui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.utils.ToastUtils;
import com.veldania.souyue.live.views.customviews.LiveBlurImageLoadingView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class LivePlayerBase {
    /**
     * Seconds counted by TickTask since creation or since the last setElapsed.
     */
    protected long        elapsed  = 0;
    protected Context     context;
    private Timer         timer;
    private TickTask      tickTask;
    /**
     * Set by subclasses; while it is null, ticks still advance elapsed but post nothing.
     */
    protected Handler     handler;

    public LivePlayerBase(Context context) {
        this.context = context;
    }

    protected final int getPlayType(boolean mIsLivePlay, String mPlayUrl) {
        // A null or empty URL, or any case that no branch below matches, leaves -1 and shows a
        // toast.
        int mPlayType = -1;
        if (!TextUtils.isEmpty(mPlayUrl) && (mPlayUrl.startsWith("http://") || mPlayUrl.startsWith("https://")||mPlayUrl.startsWith(""))) {
            if (mIsLivePlay) {
                if (mPlayUrl.startsWith("")) {
                	mPlayType = 0;
                } else if ((mPlayUrl.startsWith("http://") || mPlayUrl.startsWith("https://")) && mPlayUrl.contains("")) {
                	mPlayType = 1;
                } else {
                    showToast("");
                }
            } else {
                if (mPlayUrl.startsWith("http://") || mPlayUrl.startsWith("https://")) {
                    if (mPlayUrl.contains("")) {
                        mPlayType = 2;
                    } else if (mPlayUrl.contains("")) {
                        mPlayType = 3;
                    } else if (mPlayUrl.toLowerCase().contains("")) {
                        mPlayType = 4;
                    } else {
                        showToast("");
                    }
                } else {
                    showToast("");
                }
            }
        } else {
            showToast("");
            mPlayType = -1;
        }
        return mPlayType;
    }

    private void showToast(String msg) {
        ToastUtils.show(context, msg);
    }


    /**
     * Runs once a second on the Timer's daemon thread and sends message 1 on every tick and
     * message 2 when elapsed becomes a multiple of 5. After setElapsed(3), the second tick makes
     * elapsed 5 and sends both 1 and 2.
     */
    private final class TickTask extends TimerTask {
        @Override
        public final void run() {
            elapsed++;
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
            if (handler != null && elapsed % 5 == 0) {
                handler.sendEmptyMessage(2);
            }
        }
    }

    public final void updateLoadingView(LiveBlurImageLoadingView loadView, boolean isShow, int loadingState) {

        // Showing is skipped while the overlay is already visible, so the first state shown stays
        // in the tag until the overlay is hidden.
        if (isShow) {
            if (loadView.getVisibility() != View.VISIBLE) {
                String loadingText = "";
                if (loadingState == 1) {
                    loadingText = context.getString(R.string.live_loading);
                } else if (loadingState == 2) {
                    // State 2 text depends on LiveSdk.isIdApproved: the host string when approved,
                    // the viewer string otherwise.
                    if (LiveSdk.isIdApproved()) {
                        loadingText = context.getString(R.string.live_loading_host);
                    } else {
                        loadingText = context.getString(R.string.live_loading_viewer);
                    }
                } else if (loadingState == 3) {
                    loadingText = context.getString(R.string.live_loading_hostleave);
                }

                String imageUrl = null;
                if (!TextUtils.isEmpty(CurLiveInfo.getHostAvator())) {
                    imageUrl = CurLiveInfo.getHostAvator();
                }
                loadView.setLoadingView(View.VISIBLE, null, loadingText);
                loadView.setTag(Integer.valueOf(loadingState));
            }
        } else {
            if (loadView.getVisibility() == View.VISIBLE) {
                Object oldLoadingState = loadView.getTag();
                // The overlay is hidden only when the tag holds the same state, so a hide for
                // state 1 leaves an overlay shown for state 3 in place.
                if (oldLoadingState != null && ((Integer) oldLoadingState).intValue() == loadingState) {
                    loadView.setLoadingView(View.GONE, null, "");
                    loadView.setTag(null);
                }
            }
        }
    }

    public final void setElapsed(long second) {
        elapsed = second;
    }

    public final void startTimer() {
        // Does nothing while a timer exists; the first tick comes after 1000 ms, then every 1000
        // ms.
        if (timer == null) {
            timer = new Timer(true);
            tickTask = new TickTask();
            timer.schedule(tickTask, 1000, 1000);
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            // Nulling both lets startTimer build a new Timer later, since a cancelled Timer cannot
            // be scheduled again.
            timer = null;
        }

        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
    }

    public static String formatTime(long mSecond) {
        // m is total minutes rather than minutes past the hour, and s is the remainder within the
        // minute. For example, 3725 gives m 62 and s 5 and returns 62:05, while 65 returns 01:05.
        long h = mSecond / 3600;
        long m = mSecond / 60;
        long s = (mSecond % 3600) % 60;
        String sh, sm, ss;

        if (h < 10) {
            if (h == 0)
                sh = "";
            else
                sh = "0" + h + ":";
        }
        else {
            sh = h + ":";
        }

        if (m < 10) {
            sm = "0" + m;
        }
        else {
            sm = String.valueOf(m);
        }

        if (s < 10) {
            ss = "0" + s;
        }
        else {
            ss = String.valueOf(s);
        }
        return sm + ":" + ss;
    }

}
