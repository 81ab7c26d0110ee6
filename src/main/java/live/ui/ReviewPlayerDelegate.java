/*
 * Plays a recorded stream split into timed segments as one continuous timeline. setVideoUrls
 * stores the segment list, sums their spans into the seek bar's maximum and stops any current
 * stream; playCurrent then starts the segment at currentIndex. Player events arrive in
 * onPlayEvent, which maps segment-local progress onto the whole timeline, moves to the next
 * segment when one ends and forwards selected events to the presenter. bindSeekBar turns a
 * finished drag into a segment index and offset, switching segments when needed. bindSeekBar must
 * run before setVideoUrls, which sets the bar's maximum without a null check.
 */
package live.ui;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.SeekBar;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.veldania.souyue.live.net.resp.LiveReviewStatusResp;
import com.veldania.souyue.live.utils.SxbLog;

import java.util.List;

/**
 * Module:   ReviewPlayerDelegate.java
 *
 * Function: 该类主要用于直播回放的分段播放
 *
 */

public final class ReviewPlayerDelegate implements ITXLivePlayListener {

    /**
     * Shares seeking, lastProgressUpdate, playStartTime and protocolType with this class and
     * receives the forwarded player events.
     */
    private LiveMeetingPresenter presenter;

    private meeting.MeetingView view;

    private TXLivePlayer player;

    /**
     * Segments in play order; each span is a whole number of seconds held as text and parsed
     * wherever it is needed.
     */
    private List<LiveReviewStatusResp.RecordUrl> recordUrls;

    /**
     * Seek saved when a drag lands in another segment. It is run and cleared on that segment's
     * next 2004 event, once the new stream has begun.
     */
    private Runnable pendingSeek = null;

    /**
     * Null until bindSeekBar is called.
     */
    private SeekBar seekBar;

    /**
     * Starts at -1, and setVideoUrls sets 0, the segmented mode. Branches for 1 treat the player's
     * own progress and duration as the whole timeline.
     */
    private int playMode = -1;

    private ReviewTimeListener listener;

    private int currentIndex = 0;

    private int urlCount = 0;

    /**
     * Sum of all spans in seconds, used as the seek bar's maximum in mode 0.
     */
    private int totalDuration = 0;

    /**
     * Time of the last issued seek in milliseconds; any seek within 500 ms of it is dropped.
     */
    private long lastSeekTime = 0;

    public ReviewPlayerDelegate(LiveMeetingPresenter presenter,
                                meeting.MeetingView view, TXLivePlayer player) {
        this.view = view;
        this.presenter = presenter;
        this.player = player;

        // Starts with a listener that ignores both callbacks, so the time callbacks below need no
        // null check before setListener is called.
        if (listener == null) {
            listener = new ReviewTimeListener() {

                @Override
                public void onTotalTime(String time) {
                }

                @Override
                public void onCurrentTime(String time) {
                }
            };
        }
    }

    public interface ReviewTimeListener {
        public void onTotalTime(String time);

        public void onCurrentTime(String time);
    }

    public void setListener(ReviewTimeListener listener) {
        this.listener = listener;
    }

    /**
     * Resets to the first segment and stops whatever is playing, but does not start playback; that
     * happens only when playCurrent is called. An empty list gives a total of 0.
     */
    public void setVideoUrls(List<LiveReviewStatusResp.RecordUrl> recordUrls, int mode) {
        this.recordUrls = recordUrls;

        playMode = 0;
        urlCount = recordUrls.size();
        currentIndex = 0;

        if (playMode == 0) {
            totalDuration = 0;
            for (LiveReviewStatusResp.RecordUrl r : recordUrls) {
                // totalDuration is the sum of this list's spans, in seconds, e.g. spans 60 and 45
                // give a 105 s bar shown as "01:45".
                totalDuration += Long.parseLong(r.getTimeSpan());
            }
        }

        stopCurrent();

        if (playMode == 0) {
            // The bar spans the whole recording, and the label shows minutes and seconds with
            // minutes uncapped: 3725 s shows as "62:05".
            seekBar.setMax(totalDuration);
            SxbLog.info("MultiSourcePlayerDelegate", "total = " + totalDuration);
            listener.onTotalTime(String.format("%02d:%02d",
                    totalDuration / 60, totalDuration % 60));
        }
    }

    public void bindSeekBar() {
        seekBar = view.getSeekBar();
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                if (playMode == 0) {
                    listener.onCurrentTime(String.format("%02d:%02d",
                            progress / 60, progress % 60));
                } else if (playMode == 1) {
                    listener.onCurrentTime(String.format("%02d:%02d",
                            progress / 60, progress % 60));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While seeking is true, onPlayEvent ignores progress events, so the bar is not
                // moved under the finger.
                presenter.seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (player != null) {
                    // Resolves the drop point into a pair of (seconds, segment index); with a
                    // single segment the position is used as it is.
                    int targetPos = seekBar.getProgress();
                    final Pair<Integer, Integer> seek;
                    if (recordUrls.size() == 1) {
                        seek = new Pair<>(targetPos, 0);
                    } else {
                        if (player != null) {
                            int seekToIndex = indexForTime(targetPos);

                            // With spans 60 and 45, playing segment 0, a drop at 70 gives index 1
                            // from indexForTime and offset 10 from offsetInSegment, so the pair is
                            // (10, 1).
                            if (seekToIndex != currentIndex) {
                                if (seekToIndex < recordUrls.size()) {
                                    // 需要跳转到其他文件的时间点
                                    int targetTimeInIndex = offsetInSegment(seekToIndex, targetPos);
                                    seek = new Pair<>(targetTimeInIndex, seekToIndex);
                                } else {
                                    // 超出最后一个分段
                                    seek = new Pair<>(targetPos, seekToIndex);
                                }
                            } else {
                                seek = new Pair<>(targetPos, seekToIndex);
                            }
                        } else {
                            seek = new Pair<>(targetPos, 0);
                        }
                    }

                    // Crossing into another segment restarts the player on it, and the seek is
                    // deferred to pendingSeek, which onPlayEvent runs on the new stream's 2004
                    // event.
                    if (currentIndex != seek.second) {
                        currentIndex = seek.second;
                        stopCurrent();
                        playCurrent();
                        pendingSeek = new Runnable() {
                            @Override
                            public void run() {
                                if (System.currentTimeMillis() - lastSeekTime > 500) {
                                    player.seek(seek.first);
                                    lastSeekTime = System.currentTimeMillis();
                                }
                            }
                        };
                    } else {
                        // In the same segment, the whole-timeline position becomes a segment-local
                        // one: in segment 1 after 60 s, a drop at 90 seeks to 30.
                        int seekStart = seek.first - elapsedBeforeCurrent();
                        if (System.currentTimeMillis() - lastSeekTime > 500) {
                            player.seek(seekStart);
                            lastSeekTime = System.currentTimeMillis();
                        }
                    }
                }

                // Stamping the update time makes onPlayEvent skip progress events for the next 500
                // ms, so the bar keeps the dropped position briefly.
                presenter.lastProgressUpdate = System.currentTimeMillis();
                presenter.seeking = false;
            }
        });
    }

    /**
     * Returns false without touching the player when the list is empty or the presenter rejects
     * the URL, and reports state 2 when startPlay fails. Outside mode 0 the URL stays empty and
     * isValidPlayUrl decides.
     */
    public boolean playCurrent() {
        boolean result;
        {
            String url = "";
            if (playMode == 0) {
                if (recordUrls.isEmpty()) {
                    return false;
                }
                url = recordUrls.get(currentIndex).getUrl();
            }

            if (!presenter.isValidPlayUrl(url, 2)) {
                result =  false;
            } else {
                view.onPlayStateChange(1);
                player.setPlayerView(view.getVideoView());
                player.setPlayListener(this);
                player.enableHardwareDecode(false);
                // Render rotation is reset only when the view reports rotate state 1.
                if (view.getRotateState() == 1) {
                    player.setRenderRotation(0);
                }
                player.setRenderMode(1);

                if (player.startPlay(url, presenter.protocolType) != 0) {
                    view.onPlayStateChange(2);
                    result = false;
                } else {
                    // Recorded on the presenter only when startPlay returns 0.
                    presenter.playStartTime = System.currentTimeMillis();
                    result = true;
                }
            }
        }

        if (result) {
            view.setSmallLoading();
            view.onPlayStateChange(0);
        }
        return result;
    }

    /**
     * Returns the first segment whose running end reaches time, so a boundary belongs to the
     * earlier segment. With spans 60 and 45, 60 gives 0, 61 gives 1, and 200 gives 2, one past the
     * last index.
     */
    private int indexForTime(int time) {
        int sum = 0;
        int index = 0;
        for (LiveReviewStatusResp.RecordUrl recordUrl : recordUrls) {
            sum += Integer.valueOf(recordUrl.getTimeSpan().trim());
            if (sum >= time) {
                break;
            }
            index++;
        }
        return index;
    }

    /**
     * Seconds into segment index for a whole-timeline time, floored at 0: with spans 60 and 45,
     * index 1 and time 70 give 10.
     */
    private int offsetInSegment(int index, int time) {
        int sum = 0;

        for (int i = 0; i < index; i++) {
            String span = recordUrls.get(i).getTimeSpan();
            sum += Integer.valueOf(span.trim());
        }

        int startInIndex = time - sum;
        startInIndex = startInIndex < 0 ? 0 : startInIndex;

        return startInIndex;
    }

    /**
     * State 2 is reported only when a later segment exists. The listener is cleared before
     * stopping, and playCurrent sets it again.
     */
    private void stopCurrent() {
        view.removeSmallLoading();
        if (currentIndex < (urlCount - 1)) {
            view.onPlayStateChange(2);
        }
        if (player != null) {
            player.setPlayListener(null);
            player.stopPlay(true);
        }
    }

    /**
     * Seconds covered by the segments before currentIndex: 0 for the first, and 60 for the second
     * with spans 60 and 45.
     */
    private int elapsedBeforeCurrent() {
        int count = 0;
        for (int x = 0; x < currentIndex; x++) {
            LiveReviewStatusResp.RecordUrl recordUrl = recordUrls.get(x);
            count += Long.parseLong(recordUrl.getTimeSpan());
        }
        return count;
    }

    @Override
    public void onPlayEvent(int event, Bundle param) {
        // Play-begin is forwarded here in mode 1 or for the first segment; a later segment's is
        // forwarded below, after any pending seek.
        if (event == 2004) {
            view.removeSmallLoading();
            if ((playMode == 1)
                    || ((playMode == 0) && currentIndex == 0)) {
                presenter.onPlayEvent(event, param);
            }
        } else if (event == 2005) {
            // Progress event 2005 is ignored during a drag, throttled to one per 500 ms, and never
            // forwarded to the presenter.
            if (presenter.seeking) {
                return;
            }

            int progress = param.getInt("EVT_PLAY_PROGRESS");
            int duration = param.getInt("EVT_PLAY_DURATION");
            long curTS = System.currentTimeMillis();
            if (Math.abs(curTS - presenter.lastProgressUpdate) < 500) {
                return;
            }
            presenter.lastProgressUpdate = curTS;
            if (playMode == 1) {
                listener.onCurrentTime(String.format("%02d:%02d",
                        progress / 60, progress % 60));
                listener.onTotalTime(String.format("%02d:%02d",
                        duration / 60, duration % 60));
                if (seekBar != null) {
                    seekBar.setMax(duration);
                }
            } else if (playMode == 0) {
                if (seekBar != null) {
                    // Mode 0 adds the earlier segments' spans: in segment 1 after 60 s, progress
                    // 10 puts the bar at 70 and the label at "01:10".
                    seekBar.setProgress(elapsedBeforeCurrent() + progress);
                }
                listener.onCurrentTime(String.format("%02d:%02d",
                        (elapsedBeforeCurrent() + progress) / 60,
                        (elapsedBeforeCurrent() + progress) % 60));
            }
            return;
        } else if ((event == -2301)
                || (event == 2006)) {

            // In mode 0, event 2006 or -2301 before the last segment is first reported to the
            // presenter as 2007.
            if (playMode == 0) {
                if (currentIndex != (urlCount - 1)) {
                    presenter.onPlayEvent(2007, param);
                }
            }
            // The stream is stopped in every mode before deciding whether to reset, advance or
            // finish.
            stopCurrent();
            if (playMode == 1) {
                seekBar.setProgress(0);
                listener.onTotalTime("00:00");
                listener.onCurrentTime("00:00");
                presenter.onPlayEvent(event, param);
                return;
            } else {
                // Event 2006 advances to the next segment unless this was the last one; in that
                // case the presenter hears it and the error view is shown. An advanced 2006 is not
                // forwarded, because the tail returns for non-negative events other than 2004.
                if (event == 2006) {
                    if (currentIndex == (urlCount - 1)) {
                        presenter.onPlayEvent(event, param);
                        view.changeToVideoError(View.VISIBLE);
                    } else {
                        currentIndex++;
                        playCurrent();
                    }
                } else {
                    // In mode 0, -2301 goes to the presenter and stops here without advancing.
                    presenter.onPlayEvent(event, param);
                    return;
                }
            }
        } else if (event == 2007) {
            // 2007 is forwarded once here, and the tail then returns for it.
            presenter.onPlayEvent(event, param);
        }

        // 非负事件只有后续分段的 2004 继续转发，上面未转发的负数事件在此转发
        if (event >= 0) {
            switch (event) {
                case 2004:
                    if (pendingSeek != null) {
                        pendingSeek.run();
                        pendingSeek = null;
                    }
                    // 第一段的 2004 已在上面转发
                    if ((playMode == 1) || currentIndex == 0) {
                        return;
                    }
                    break;
                default:
                    return;
            }
        }
        // Reached by a later segment's 2004 after its pending seek, and by negative events other
        // than -2301.
        presenter.onPlayEvent(event, param);
    }

    @Override
    public void onNetStatus(Bundle status) {
        // Only logs the buffer size; network status changes nothing else here.
        int bufferSize = status.getInt("CACHE_SIZE");
        SxbLog.info("buffersize", "bufferSize -= " + bufferSize);
    }
}
