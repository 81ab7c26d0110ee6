/*
 * Drives a host's live broadcast end to end under Robolectric against the test server. goLive logs
 * in, fills the publish page and builds LivePushActivity from the intent it started. The tests
 * then feed that page IM group messages, SDK push events and taps. Each check waits on views,
 * toasts, started intents or the server's room/info reply rather than on fixed delays. The
 * activity controller and the last started intent sit in fields shared by the helpers and the
 * @After hook, and CurLiveInfo's static figures are reset after each test because they outlive the
 * activity.
 */
package com.veldania.souyue.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.TIMManager;
import com.tencent.rtmp.ITXLivePushListener;
import com.veldania.souyue.ServerTestBase;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.ChatMeetEntity;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.service.LiveGiftAndVideoParamServices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collection;
import java.util.Scanner;

import live.ui.ChatRoomManager;
import live.ui.ImMessageNotifier;
import live.ui.LiveRoomSession;
import live.ui.PublishLiveController;
import login.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LivePushActivityTest extends ServerTestBase {
    /**
     * Set by goLive. It stays null when a test fails before the push page is built, and endLive
     * allows for that.
     */
    private ActivityController<LivePushActivity> live;
    /**
     * The intent most recently taken by next(). Later asserts read its extras, so each next() call
     * replaces what the previous one stored.
     */
    private Intent started;

    @After
    public void endLive() {
        // The first test destroys the activity itself to check the camera background, so the
        // cleanup skips a second pause/stop/destroy when the activity is already destroyed.
        if (live != null && !live.get().isDestroyed()) {
            live.pause().stop().destroy();
        }
        // CurLiveInfo is static, so without this reset the host, room and counts would carry into
        // the next test.
        CurLiveInfo.setHostID(null);
        CurLiveInfo.setRoomNum(0);
        CurLiveInfo.setMembers(0);
        CurLiveInfo.setCharmCount(0);
    }

    @Test
    public void broadcastRunsFromLoginToEndScreen() throws Exception {
        LivePushActivity push = goLive();
        TextView counts = (TextView) push.findViewById(R.id.heart_counts);
        ListView chat = (ListView) push.findViewById(R.id.im_msg_listview);
        im(LiveRoomSession.CMD_JOIN, "");
        im(LiveRoomSession.CMD_HEART, "");
        im(LiveRoomSession.CMD_TEXT, "hello");
        // Four rows: the room notice added on joining plus one row per injected message, which is
        // why the loop reads items 1 to 3.
        waitFor(() -> chat.getAdapter().getCount() == 4);
        String[] texts = {"joined", "liked the live", "hello"};
        for (int i = 0; i < 3; i++) {
            ChatMeetEntity line = (ChatMeetEntity) chat.getAdapter().getItem(i + 1);
            assertEquals(texts[i], line.getContext());
            assertEquals("Fan", line.getSenderName());
        }
        View loading = push.findViewById(R.id.live_blur_loading);
        im(LiveRoomSession.CMD_HOST_LEAVE, "");
        waitFor(() -> loading.getVisibility() == View.VISIBLE);
        im(LiveRoomSession.CMD_HOST_BACK, "");
        waitFor(() -> loading.getVisibility() == View.GONE); // the cover goes once the host is back
        // The single join raised the count from 0, where the publish page had set it, to 1.
        assertEquals("1 watching", counts.getText().toString());
        push.onBackPressed();
        // Back during a live does not leave at once; it opens a dialog whose cancel button keeps
        // the broadcast going.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialog_cancel).performClick(); // "continue"
        assertFalse(dialog.isShowing());

        // sync: count and charm follow, the clock jumps to 4 s, so the 5th second's heartbeat goes
        // out; the room is live (status 0), so the live goes on, as after "continue"
        im(LiveRoomSession.CMD_SYNC, "{\"watchCount\":40,\"charmCount\":88,\"timeSpan\":4}");
        waitFor(() -> CurLiveInfo.getCharmCount() == 88);
        assertEquals("40 watching", counts.getText().toString());
        assertEquals("Charm 88", ((TextView) push.findViewById(R.id.tv_live_charmCount)).getText().toString());
        // A smaller charm, 50 after 88, checks that the figure does not fall: the assert below
        // still reads 88.
        im(LiveRoomSession.CMD_SYNC, "{\"charmCount\":50}");
        TextView clock = (TextView) push.findViewById(R.id.broadcasting_time);
        // From the 4 s the first sync set, two ticks bring the clock to 00:06.
        waitFor(() -> clock.getText().toString().equals("00:06"));
        assertEquals("40 watching", counts.getText().toString()); // the 6th second's tick took the join, counted once
        assertEquals(88, CurLiveInfo.getCharmCount());
        assertFalse(push.isFinishing());
        // Status 1 on the server means the room is still live; after the end dialog's confirm it
        // reads 2.
        assertTrue(get("room/info?roomNum=1004").contains("\"liveStatus\":1"));
        assertTrue(get("room/info?roomNum=1004").contains("\"title\":\"Evening show\"")); // what viewers read

        // back, "end": the push stops, the stop is reported and the end screen opens
        push.onBackPressed();
        // The dialog object kept from the first back press is pressed again, this time on confirm.
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(LiveEndActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("Evening show", started.getStringExtra("title"));
        assertTrue(push.isFinishing());
        assertTrue(get("room/info?roomNum=1004").contains("\"liveStatus\":2"));
        View video = push.findViewById(R.id.video_view);
        assertEquals(Color.GRAY, ((ColorDrawable) video.getBackground()).getColor()); // front camera
        // Destroying the page clears the colour the camera had set on the video view.
        live.pause().stop().destroy();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) video.getBackground()).getColor());
    }

    @Test
    public void heartbeatOfClosedRoomEndsLive() throws Exception {
        LivePushActivity push = goLive();
        get("room/stop?roomNum=1004"); // ended by the server: the next heartbeat gets 101
        // A sync with timeSpan 4 moves the clock so the next heartbeat goes out and meets the room
        // the server has already closed.
        im(LiveRoomSession.CMD_SYNC, "{\"timeSpan\":4}");
        assertEquals(LiveEndActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(push.isFinishing());
        // the room is left: nothing listens, the IM group is quit, and a later end opens nothing
        assertEquals(0, ImMessageNotifier.getInstance().countObservers());
        assertFalse(((ChatRoomManager) field(push, "chatManager")).isInRoom());
        // forceEnd after the room is already left must not start a second end screen; idle() runs
        // pending work before that is checked.
        push.forceEnd(true);
        idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pushErrorsToastAndDisconnectEndsLive() throws Exception {
        LivePushActivity push = goLive();
        // the SDK's error events, as the pusher would report them
        ITXLivePushListener events = (ITXLivePushListener) field(field(push, "pushController"), "pushListener");
        Bundle info = new Bundle();
        info.putString("EVT_DESCRIPTION", "encoder failed");
        // -1301 and -1307 show fixed texts, while -1313 shows the bundle's EVT_DESCRIPTION. Only
        // -1307 ends the live: isFinishing is still false after the first two.
        events.onPushEvent(-1301, info);
        assertEquals("未获得摄像头权限", ShadowToast.getTextOfLatestToast());
        events.onPushEvent(-1313, info);
        assertEquals("encoder failed", ShadowToast.getTextOfLatestToast());
        assertFalse(push.isFinishing());
        events.onPushEvent(-1307, info);
        assertEquals("无法连接", ShadowToast.getTextOfLatestToast());
        assertEquals(LiveEndActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(get("room/info?roomNum=1004").contains("\"liveStatus\":2"));
    }

    @Test
    public void settingsPopupDrivesFlashCameraAndBeauty() throws Exception {
        LivePushActivity push = goLive();
        push.findViewById(R.id.setting_live).performClick();
        View menu = ((PopupWindow) field(push, "settingPopupWindow")).getContentView();
        TextView flash = (TextView) menu.findViewById(R.id.flash_text);
        TextView beauty = (TextView) menu.findViewById(R.id.beauty_text);
        TextView camera = (TextView) menu.findViewById(R.id.changecamera_text);
        View video = push.findViewById(R.id.video_view);
        // the publish page's default: the front camera, which has no flash
        menu.findViewById(R.id.tv_live_setting_flash).performClick();
        assertEquals(push.getString(R.string.live_cant_switch_camera), ShadowToast.getTextOfLatestToast());
        assertEquals("Flash on", flash.getText().toString());
        menu.findViewById(R.id.tv_live_setting_changecamera).performClick();
        // Switching to the back camera turns the video background dark gray and dims the camera
        // label to translucent white.
        assertEquals(Color.DKGRAY, ((ColorDrawable) video.getBackground()).getColor());
        assertEquals(0x99FFFFFF, camera.getCurrentTextColor());
        // On the back camera each flash tap flips its label.
        menu.findViewById(R.id.tv_live_setting_flash).performClick();
        assertEquals("Flash off", flash.getText().toString());
        assertEquals(push.getString(R.string.live_cant_switch_camera), ShadowToast.getTextOfLatestToast()); // lit
        menu.findViewById(R.id.tv_live_setting_flash).performClick();
        assertEquals("Flash on", flash.getText().toString());
        // The flash is left lit here, which shows that switching back to the front resets the
        // label to "Flash on".
        menu.findViewById(R.id.tv_live_setting_flash).performClick();
        menu.findViewById(R.id.tv_live_setting_changecamera).performClick(); // back to the front
        assertEquals(Color.GRAY, ((ColorDrawable) video.getBackground()).getColor());
        assertEquals("Flash on", flash.getText().toString());
        assertEquals(Color.WHITE, camera.getCurrentTextColor());

        // The pusher's beauty and whiteness levels are private, so they are read by reflection
        // after each toggle.
        Object pusher = field(field(push, "pushController"), "pusher");
        assertEquals("Beauty off", beauty.getText().toString());
        menu.findViewById(R.id.tv_live_setting_beauty).performClick();
        assertEquals("Beauty on", beauty.getText().toString());
        assertEquals(1, field(pusher, "beautyLevel"));
        assertEquals(1, field(pusher, "whitenessLevel"));
        menu.findViewById(R.id.tv_live_setting_beauty).performClick();
        assertEquals("Beauty off", beauty.getText().toString());
        assertEquals(9, field(pusher, "beautyLevel"));
        assertEquals(3, field(pusher, "whitenessLevel"));
        ((live.ui.LivePushPresenter) field(push, "pushController")).setBeauty(0, 0); // off
        assertEquals(0, field(pusher, "beautyLevel"));
    }

    @Test
    public void giftsPlayOneAfterAnother() throws Exception {
        LivePushActivity push = goLive();
        // The two identical gifts arrive back to back, before the first animation can finish.
        im(LiveRoomSession.CMD_GIFT, GIFT);
        im(LiveRoomSession.CMD_GIFT, GIFT);
        ListView chat = (ListView) push.findViewById(R.id.im_msg_listview);
        // Three rows: the room notice plus one line per gift.
        waitFor(() -> chat.getAdapter().getCount() == 3);
        // the first plays, the second waits for it
        assertEquals(1, ((Collection<?>) field(field(field(push, "giftService"), "giftAnimator"), "giftQueue")).size());
        // The label shows anchorInfo.charmCount from the gift message, 600, not a sum over the two
        // gifts.
        assertEquals("Charm 600", ((TextView) push.findViewById(R.id.tv_live_charmCount)).getText().toString());
    }

    @Test
    public void giftBeforeTheGiftServiceConnectsStillCounts() throws Exception {
        // Marking the gift service unbindable makes bindService fail, so the gift arrives with no
        // service connected.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName(RuntimeEnvironment.getApplication(), LiveGiftAndVideoParamServices.class));
        LivePushActivity push = goLive();
        im(LiveRoomSession.CMD_GIFT, GIFT);
        waitFor(() -> ((TextView) push.findViewById(R.id.tv_live_charmCount)).getText().toString().equals("Charm 600"));
        ListView chat = (ListView) push.findViewById(R.id.im_msg_listview);
        assertEquals("sent Rocket", ((ChatMeetEntity) chat.getAdapter().getItem(1)).getContext());
    }

    /**
     * Gift param: sender 30001 "Fan", gift 45 "Rocket", and the host's new charm total 600, which
     * the tests expect in the charm label.
     */
    static final String GIFT = "{\"userInfo\":{\"userId\":\"30001\",\"nickname\":\"Fan\"},"
            + "\"giftInfo\":{\"giftId\":\"45\",\"giftName\":\"Rocket\"},\"anchorInfo\":{\"charmCount\":600}}";

    /** The live tab's login opens the publish page, which names the live and opens the push page. */
    private LivePushActivity goLive() throws Exception {
        UserSession.login("20001", "Host", "");
        PublishLiveController tab = new PublishLiveController(
                Robolectric.buildActivity(FragmentActivity.class).setup().get());
        // Marks the login as coming from the live tab; loginWithCurrentUser then starts the
        // publish page that next() picks up.
        tab.setGoFromLogin(true);
        tab.loginWithCurrentUser();
        PublishLiveActivity publish = Robolectric.buildActivity(PublishLiveActivity.class, next()).setup().get();
        publish.findViewById(R.id.publish_start).performClick();
        // The first start tap has no title, so it only toasts and starts nothing.
        assertEquals(publish.getString(R.string.live_publish_no_title), ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.publish_title)).setText("Evening show");
        // Nonzero leftovers let the asserts below show that starting from the publish page zeroes
        // them.
        CurLiveInfo.setMembers(12); // the last live's figures
        CurLiveInfo.setCharmCount(30);
        publish.findViewById(R.id.publish_start).performClick();
        assertEquals(LivePushActivity.class.getName(), next().getComponent().getClassName());
        assertEquals(0, CurLiveInfo.getMembers());
        assertEquals(0, CurLiveInfo.getCharmCount());
        assertEquals("1004", started.getStringExtra("RoomId"));
        // The push URL ends in the room id the server gave, 1004.
        assertEquals("rtmp://127.0.0.1/live/1004", started.getStringExtra("PushUrl"));
        assertEquals("20001", CurLiveInfo.getHostID());
        assertTrue(publish.isFinishing());

        // Robolectric hands this binder to the activity's bindService call for the gift service,
        // so the service connects without being run.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(publish, LiveGiftAndVideoParamServices.class),
                new LiveGiftAndVideoParamServices.GiftServiceBinder());
        live = Robolectric.buildActivity(LivePushActivity.class, started).setup();
        final LivePushActivity push = live.get();
        final ListView chat = (ListView) push.findViewById(R.id.im_msg_listview);
        // The page counts as ready only when all three hold: the IM room is joined (its notice is
        // the only row), the blur cover is gone, and the server reports status 1.
        waitFor(() -> chat.getAdapter().getCount() == 1 // the room notice: the IM room is joined
                && push.findViewById(R.id.live_blur_loading).getVisibility() == View.GONE
                && get("room/info?roomNum=1004").contains("\"liveStatus\":1"));
        return push;
    }

    private Intent next() throws Exception {
        // Polls until Robolectric has recorded a started activity, stores that intent in started
        // and returns it. Each call consumes one intent.
        waitFor(() -> (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started;
    }

    private static void im(int cmd, String param) {
        // Wraps a command and its param in the JSON the room reads, with the nickname "Fan" and an
        // empty head picture, and injects it into group 1004 as user 30001.
        JsonObject msg = new JsonObject();
        msg.addProperty("cmd", cmd);
        msg.addProperty("param", param);
        msg.addProperty("nickName", "Fan");
        msg.addProperty("headPic", "");
        TIMManager.getInstance().injectGroupMessage("1004", "30001", msg.toString());
    }

    private String get(String path) throws Exception {
        // GETs a path under the server's /live/ prefix. The \A delimiter makes the whole body a
        // single token.
        try (Scanner in = new Scanner(new URL(server.getUrl() + "/live/" + path).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the object's own class, so an inherited field throws
        // NoSuchFieldException.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
