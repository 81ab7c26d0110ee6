/*
 * Drives LiveMeetingActivity against the local test server for three rooms: 1001 live, 1002 a
 * replay and 1003 upcoming. open() logs in a viewer, launches the screen through
 * LiveMeetingActivity.invoke from a plain host activity, and waits for a title. Tests then inject
 * room commands through TIMManager, advance the Robolectric main looper and real time, and assert
 * on views and toasts. They also reach the private presenter and its ReviewPlayerDelegate by
 * reflection to call state and playback methods directly. Teardown destroys the activity and
 * resets the static room number, so im() in the next test cannot reach this room.
 */
package com.veldania.souyue.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.TIMManager;
import com.tencent.rtmp.TXLivePlayer;
import com.veldania.souyue.ServerTestBase;
import com.veldania.souyue.live.LiveSdkFacade;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.ChatMeetEntity;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.net.resp.LiveGetRoomInfo;
import com.veldania.souyue.live.net.resp.LiveReviewStatusResp.RecordUrl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import live.ui.LiveMeetingPresenter;
import live.ui.ReviewPlayerDelegate;
import login.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LiveMeetingActivityTest extends ServerTestBase {
    /**
     * Kept so close() can drive the activity through pause, stop and destroy after each test.
     */
    private ActivityController<LiveMeetingActivity> controller;
    private LiveMeetingActivity act;

    /**
     * The same user goes into UserSession and into the facade, so whichever source the screen
     * reads, it sees viewer 20001.
     */
    private void open(String foreshowId) throws Exception {
        UserSession.login("20001", "Viewer", "");
        LiveSdkFacade.setUserInfo("20001", "Viewer", "");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LiveMeetingActivity.invoke(host, foreshowId);
        // The intent that invoke started from the host becomes the launch intent, so the screen
        // gets exactly the extras invoke put on it.
        controller = Robolectric.buildActivity(LiveMeetingActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        act = controller.get();
        // A non-empty title means the room request has come back, so the following asserts read
        // loaded room data instead of racing the load.
        waitFor(() -> text(R.id.live_meeting_title).length() > 0);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // CurLiveInfo holds the room number statically; zeroing it keeps a later test's im() from
        // targeting this test's room.
        CurLiveInfo.setRoomNum(0);
    }

    private <T extends View> T view(int id) {
        return (T) act.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private int shown(int id) {
        return view(id).getVisibility();
    }

    /**
     * getDeclaredField looks only at the object's own class, so the named field must be declared
     * there and not in a superclass.
     */
    private static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** Lets real time and the main looper's clock pass. */
    private static void pass(long ms) throws Exception {
        // Both clocks have to move: the sleep serves code that compares System.currentTimeMillis,
        // and idleFor runs main-looper tasks that fall due within the same span.
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Another member (30001, "Ann") sends a room command. */
    private static void im(int cmd, String param) {
        JsonObject o = new JsonObject();
        o.addProperty("cmd", cmd);
        o.addProperty("param", param);
        o.addProperty("nickName", "Ann");
        // The group id is the current room number as text, so this only reaches the screen after
        // open() has joined and set CurLiveInfo.
        TIMManager.getInstance().injectGroupMessage("" + CurLiveInfo.getRoomNum(), "30001", o.toString());
    }

    /** The user drags the bar to a second and lets go; a new piece's 2004 comes with the idle. */
    private static void drag(SeekBar seek, int to) {
        seek.setProgress(to);
        // setProgress alone does not fire the stop-tracking callback, so the listener is called
        // directly, as when a finger lifts off the bar.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle();
    }

    private int frame() {
        // The video view's background color tells the states apart: dark gray while the live plays
        // and transparent once paused.
        return ((ColorDrawable) view(R.id.live_meeting_video_view).getBackground()).getColor();
    }

    @Test
    public void liveRoomPlaysAndTheChatFollowsTheRoom() throws Exception {
        open("1001");
        assertEquals("Live", text(R.id.live_meeting_status));
        assertEquals("Pause", text(R.id.live_meeting_start));
        assertEquals(Color.DKGRAY, frame());
        assertEquals(View.VISIBLE, shown(R.id.live_meeting_controller));
        // Three seconds of looper time without touches must auto-hide the controller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, shown(R.id.live_meeting_controller));
        view(R.id.live_meeting_start).performClick();
        assertEquals("Play", text(R.id.live_meeting_start));
        assertEquals(Color.TRANSPARENT, frame());
        waitFor(() -> text(R.id.live_meeting_current).startsWith("15:")); // the room went live 15 min ago

        final ListView chat = view(R.id.live_meeting_chat_list);
        // Each poll moves both clocks by 20 ms, so the delayed system notice gets a chance to be
        // posted while the loop waits.
        waitFor(() -> {
            pass(20);
            return chat.getAdapter().getCount() == 1;
        });
        assertEquals(act.getString(R.string.live_system_meeting_notify),
                ((ChatMeetEntity) chat.getAdapter().getItem(0)).getContext());
        // 128 is the member count the server reports for room 1001.
        assertEquals("128 watching", text(R.id.live_meeting_members));
        im(0, "one");
        im(0, "two");
        im(0, "three");
        // Commands 0 carry chat text; command 1 is a join, which the count checks further down
        // pick up.
        im(1, "");
        idle();
        // Chat lines are added in batches, so one idle after four injections must leave the list
        // short of its final size.
        assertTrue(chat.getAdapter().getCount() < 4); // the rest come in the next batch
        // Four means the system notice plus three chat lines; the join adds no chat line.
        waitFor(() -> chat.getAdapter().getCount() == 4);
        ChatMeetEntity last = (ChatMeetEntity) chat.getAdapter().getItem(3);
        assertEquals("Ann three", last.getSenderName() + " " + last.getContext());
        pass(3100); // the join is counted, also when the member task takes it
        waitFor(() -> !text(R.id.live_meeting_members).equals("128 watching"));
        // Another full member-task period must leave the count at 129, so the periodic task does
        // not add the injected join a second time.
        pass(3100);
        assertEquals("129 watching", text(R.id.live_meeting_members)); // one join, one count
        im(2, "");
        idle();
        assertEquals("128 watching", text(R.id.live_meeting_members));
        // Command 9 sets the count from watchCount outright instead of adding to it, which jumps
        // from 128 to 300.
        im(9, "{\"watchCount\":300}");
        idle();
        assertEquals("300 watching", text(R.id.live_meeting_members));

        // Command 19 for this room's liveId with pgcStatus 6 pauses the screen: a toast, the
        // default paused notice, a hidden controller and the button back on Play.
        im(19, "{\"liveId\":\"1001\",\"pgcStatus\":6,\"message\":\"break\"}");
        idle();
        assertEquals("后台强制暂停直播！", ShadowToast.getTextOfLatestToast());
        assertEquals("The live is paused", text(R.id.live_meeting_notice));
        assertEquals(View.VISIBLE, shown(R.id.live_meeting_notice));
        assertEquals(View.GONE, shown(R.id.live_meeting_controller));
        assertEquals("Play", text(R.id.live_meeting_start));

        LiveMeetingPresenter presenter = field(act, "presenter");
        // isValidPlayUrl changes protocolType as a side effect: 1 for the room's flv stream before
        // the call, 3 after it is checked against an m3u8 URL.
        assertEquals(1, presenter.protocolType); // the room's live flv stream
        assertTrue(presenter.isValidPlayUrl(server.getUrl() + "/live/stream/1001.m3u8", 1));
        assertEquals(3, presenter.protocolType); // a live HLS playlist plays as HLS
    }

    @Test
    public void waitingRoomCountsDownAndTogglesTheReminder() throws Exception {
        open("1003");
        assertEquals("Upcoming", text(R.id.live_meeting_status));
        // Room 1003 begins within the hour, so the countdown shows 00:5x:xx.
        assertTrue(text(R.id.live_meeting_notice).matches("Starts in 00:5\\d:\\d\\d"));
        // Storing a 7,200,000 ms offset adds two hours to the remaining time, so after one second
        // the countdown that read 00:59:xx reads 02:59:xx.
        act.getSharedPreferences("live_preferences", 0).edit().putLong("SP_SERVER_TIME", 7200000L).apply();
        pass(1000); // a device clock two hours ahead of the server's
        assertTrue(text(R.id.live_meeting_notice).matches("Starts in 02:59:\\d\\d"));

        final List<Intent> sent = new ArrayList<>();
        // Catches the reminder broadcasts so the booking and cancel clicks can be checked for the
        // intents they send, not only for the label text.
        LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("ACTION_CHANGE_STATE"));
        assertEquals("开启预约", text(R.id.live_meeting_forecast));
        view(R.id.live_meeting_forecast).performClick();
        waitFor(() -> text(R.id.live_meeting_forecast).equals("已预约") && sent.size() == 1);
        view(R.id.live_meeting_forecast).performClick();
        waitFor(() -> text(R.id.live_meeting_forecast).equals("开启预约") && sent.size() == 2);
        for (int i = 0; i < 2; i++) {
            // The first click books and the second cancels, so the expected pairs are "1003:1" and
            // then "1003:0".
            assertEquals("1003:" + (1 - i), sent.get(i).getStringExtra("id") + ":" + sent.get(i).getIntExtra("state", -1));
        }

        view(R.id.live_meeting_desc_btn).performClick();
        Dialog desc = ShadowDialog.getLatestDialog();
        assertTrue(desc.isShowing());
        // The description dialog shows the host's name and the description joined by a colon and a
        // space.
        assertEquals("大熊: 明日开讲：摄影入门", ((TextView) desc.findViewById(R.id.live_meeting_live_web)).getText().toString());
        // The commit button toggles the chat list: the first click hides it and the second shows
        // it again.
        view(R.id.live_meeting_commit).performClick();
        assertEquals(View.GONE, shown(R.id.live_meeting_chat_list));
        view(R.id.live_meeting_commit).performClick();
        assertEquals(View.VISIBLE, shown(R.id.live_meeting_chat_list));
    }

    @Test
    public void stateRules() throws Exception {
        open("1003");
        LiveMeetingPresenter presenter = field(act, "presenter");
        long now = System.currentTimeMillis();
        // Room 1003 as loaded from the server does not show the cover, so the VISIBLE check below
        // comes from the applied room info alone.
        assertEquals(View.GONE, shown(R.id.live_meeting_cover));
        // mode 3 without view authority: the cover, no controller, and the wait for its own begin time
        presenter.applyRoomInfo(new Gson().fromJson("{\"record\":{\"liveMode\":3,\"pgcStatus\":0,\"playUrl\":\"rtmp://h/1\","
                + "\"beginTime\":" + (now + 7200000) + ",\"serverCurrentTime\":" + now + "},\"host\":{}}", LiveGetRoomInfo.class));
        assertEquals(View.VISIBLE, shown(R.id.live_meeting_cover));
        assertEquals(View.GONE, shown(R.id.live_meeting_controller));
        assertTrue(text(R.id.live_meeting_notice).matches("Starts in (02:00:00|01:59:5\\d)"));
        // State 2 with no record pieces moves the presenter to mode 5 and shows a toast instead of
        // playing anything.
        presenter.changeState(2, null); // a replay with no record pieces is still being made
        assertEquals(5, presenter.mode);
        assertEquals("回放生成中，先看看其他直播吧", ShadowToast.getTextOfLatestToast());
        // State 4 shows a different toast, even with an empty string in place of null.
        presenter.changeState(4, "");
        assertEquals("该回放已被删除", ShadowToast.getTextOfLatestToast());
        // With pgcStatus 6 the notice shows the record's msg text, and the controller stays hidden
        // as in a pause.
        presenter.applyRoomInfo(new Gson().fromJson("{\"record\":{\"pgcStatus\":6,\"msg\":\"Back at nine\","
                + "\"playUrl\":\"rtmp://h/1\"},\"host\":{}}", LiveGetRoomInfo.class));
        assertEquals("Back at nine", text(R.id.live_meeting_notice));
        assertEquals(View.GONE, shown(R.id.live_meeting_controller));
    }

    @Test
    public void replayPlaysItsPiecesAsOneVideo() throws Exception {
        open("1002");
        assertEquals("Replay", text(R.id.live_meeting_status));
        // The replay's two pieces add up to 1800 s, which is shown as 30:00.
        assertEquals("30:00", text(R.id.live_meeting_total)); // 1200 s + 600 s
        assertEquals("Pause", text(R.id.live_meeting_start));
        // Once the first piece is running after the idle, the cover is gone.
        idle();
        assertEquals(View.GONE, shown(R.id.live_meeting_cover));
        view(R.id.live_meeting_start).performClick();
        assertEquals("Play", text(R.id.live_meeting_start));
        view(R.id.live_meeting_start).performClick();
        assertEquals("Pause", text(R.id.live_meeting_start));

        SeekBar seek = view(R.id.live_meeting_seek);
        assertEquals(1800, seek.getMax());
        // 1500 s falls in the second piece, because the first ends at 1200 s: 1500 − 1200 = 300 s
        // into it.
        drag(seek, 1500);
        // Two reflective hops: the presenter comes from the activity, then its controller field
        // holds the ReviewPlayerDelegate.
        ReviewPlayerDelegate delegate = field(field(act, "presenter"), "controller");
        // Half a second on both clocks lets the delayed work started by the drag run before the
        // progress event arrives.
        pass(510);
        Bundle progress = new Bundle();
        progress.putInt("EVT_PLAY_PROGRESS", 305); // the second piece's own position
        // Event 2005 reports the piece-local position, and the delegate adds the first piece's
        // 1200 s: 305 + 1200 = 1505, shown as 25:05.
        delegate.onPlayEvent(2005, progress);
        assertEquals(1505, seek.getProgress());
        assertEquals("25:05", text(R.id.live_meeting_current));
        // Event 2006 on the last piece has no next piece to start, so the cover returns and the
        // button shows Play.
        delegate.onPlayEvent(2006, new Bundle()); // the last piece ends
        assertEquals(View.VISIBLE, shown(R.id.live_meeting_cover));
        assertEquals("Play", text(R.id.live_meeting_start));
    }

    @Test
    public void pieceRules() throws Exception {
        open("1003");
        final List<String> calls = new ArrayList<>();
        TXLivePlayer player = new TXLivePlayer(act) {
            @Override
            public int startPlay(String url, int type) {
                calls.add(url.substring(9, 10));
                return super.startPlay(url, type);
            }

            @Override
            public int seek(int seconds) {
                calls.add("@" + seconds);
                return super.seek(seconds);
            }
        };
        // A separate delegate with its own presenter and the recording player, bound to the
        // activity's seek bar, so only its calls land in the list.
        ReviewPlayerDelegate delegate = new ReviewPlayerDelegate(new LiveMeetingPresenter(act, "1003"), act, player);
        delegate.bindSeekBar();
        // The pieces last 60, 45 and 30 s, so the bar spans 135 s.
        delegate.setVideoUrls(Arrays.asList(new Gson().fromJson("[{url:'http://h/a.mp4',timeSpan:'60'},"
                + "{url:'http://h/b.mp4',timeSpan:'45'},{url:'http://h/c.mp4',timeSpan:'30'}]", RecordUrl[].class)), 0);
        SeekBar seek = view(R.id.live_meeting_seek);
        assertEquals(135, seek.getMax());
        // Starting playback begins piece a, which records "a".
        delegate.playCurrent();
        // Second 60 stays within a, so only "@60" is seeked with no restart.
        drag(seek, 60); // a piece's last second is still in it
        pass(510);
        // Second 61 moves into b, so b starts first, then "@1" (61 − 60) is seeked.
        drag(seek, 61); // the next piece, then the seek once it begins
        pass(510);
        // Still in b, so only a seek happens: 100 − 60 = 40.
        drag(seek, 100); // within b: less a's 60 s
        // Event 2006 ends b, so c starts without a seek.
        delegate.onPlayEvent(2006, new Bundle()); // b ends: c follows
        pass(510);
        // Second 10 lies back in a, so a is restarted and then seeked to 10.
        drag(seek, 10);
        assertEquals("[a, @60, b, @1, @40, c, a, @10]", calls.toString());
    }
}
