/*
 * Exercises LivePlayActivity as viewer 30001 in the server's rooms, with room traffic both
 * injected from other members and captured from this user. setUp adds spy as a TIMManager listener
 * and registers the gift service's binder so bindService finds it. spy records, for each message
 * from ME, the custom data up to its param. watch() logs in and creates the activity. It attaches
 * watchers to the member count text and the heart layout before start, so the first updates are
 * caught, then waits until chat, the loading view and the member strip are ready. Teardown removes
 * the listener and zeroes the wallet.
 */
package com.veldania.souyue.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.veldania.souyue.ServerTestBase;
import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.ChatMeetEntity;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.service.LiveGiftAndVideoParamServices;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import billing.Wallet;
import login.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest extends ServerTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private static final String ME = "30001";
    /** What this user sent to the room (custom data up to the param), member counts shown, hearts floated. */
    private final List<String> sent = new ArrayList<>(), counts = new ArrayList<>();
    private int hearts;
    private final TIMMessageListener spy = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> list) {
            for (TIMMessage m : list) {
                if (ME.equals(m.getSender())) {
                    // The regex removes everything from the first ,"param onward, so the entry
                    // ends right after the command number.
                    sent.add(m.getCustomData().replaceAll(",\"param.*", ""));
                }
            }
            return false;
        }
    };

    @Before
    public void setUp() {
        TIMManager.getInstance().addMessageListener(spy);
        // bindService to the gift service will connect to the binder that the service's own onBind
        // returns.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app,
                LiveGiftAndVideoParamServices.class), new LiveGiftAndVideoParamServices().onBind(null));
    }

    @After
    public void reset() {
        TIMManager.getInstance().removeMessageListener(spy);
        // Zeroing the balance keeps coins that sendGift set from carrying over into the next test.
        Wallet.setBalance(ME, 0);
    }

    private ActivityController<LivePlayActivity> build(String room) {
        // The room to open travels in the RoomId extra.
        return Robolectric.buildActivity(LivePlayActivity.class, new Intent(app, LivePlayActivity.class).putExtra("RoomId", room));
    }

    /** Signs in and opens live room 1001; waits until it plays and chat has started. */
    private LivePlayActivity watch() throws Exception {
        UserSession.login(ME, "Vee", "");
        // Only create runs here, so the watchers are in place before start and resume begin
        // loading the room; watchLive needs the first count in counts.
        ActivityController<LivePlayActivity> c = build("1001").create();
        final LivePlayActivity a = c.get();
        ((TextView) a.findViewById(R.id.heart_counts)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                counts.add(s.toString());
            }
        });
        ((ViewGroup) a.findViewById(R.id.heart_layout)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                // Each view added to the heart layout counts as one floated heart.
                hearts++;
            }

            @Override
            public void onChildViewRemoved(View parent, View child) { }
        });
        c.start().resume().visible();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready means at least one chat line, the loading overlay gone, and at least the
                // first page of 20 members in the strip.
                return lines(a).size() > 0 && gone(a, R.id.live_blur_loading) && strip(a).getChildCount() >= 20;
            }
        });
        return a;
    }

    private static boolean gone(LivePlayActivity a, int id) {
        return a.findViewById(id).getVisibility() == View.GONE;
    }

    private static String text(LivePlayActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The member strip's items. */
    private static ViewGroup strip(LivePlayActivity a) {
        // The recycler view's first child is the container that holds the member items, so its
        // child count is the number of members shown.
        return (ViewGroup) ((ViewGroup) a.findViewById(R.id.id_recyclerview_horizontal)).getChildAt(0);
    }

    private static void waitText(final LivePlayActivity a, final int id, final String regex) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, id).matches(regex);
            }
        });
    }

    /** Chat lines as "name|text". */
    private static List<String> lines(LivePlayActivity a) {
        Adapter list = ((ListView) a.findViewById(R.id.im_msg_listview)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            out.add(((ChatMeetEntity) list.getItem(i)).getSenderName() + "|" + ((ChatMeetEntity) list.getItem(i)).getContext());
        }
        return out;
    }

    private static String last(LivePlayActivity a) {
        List<String> l = lines(a);
        return l.get(l.size() - 1);
    }

    /** Delivers a room message from another member, sender, nicknamed "N" + sender. */
    private static void inject(String sender, int cmd, String param) {
        JsonObject o = new JsonObject();
        o.addProperty("cmd", cmd);
        o.addProperty("param", param);
        o.addProperty("nickName", "N" + sender);
        // The group is always room 1001, and the idle lets the screen process the message before
        // the caller asserts.
        TIMManager.getInstance().injectGroupMessage("1001", sender, o.toString());
        idle();
    }

    private static void assertEnded(LivePlayActivity a) {
        // getNextStartedActivity also consumes that intent, so a later null check only sees starts
        // made after this call.
        assertEquals(LiveEndActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void watchLive() throws Exception {
        // TLS login must not yet have happened before the screen opens; watch() brings it about.
        assertFalse(LiveSdk.isTlsLoggedIn());
        final LivePlayActivity a = watch();
        assertTrue(counts.contains("129 watching")); // the server's 128 and me
        assertTrue(LiveSdk.isTlsLoggedIn());
        assertEquals("Charm 520", text(a, R.id.tv_live_charmCount));
        waitText(a, R.id.broadcasting_time, "1[5-9]:\\d\\d"); // on from the server's 15 minutes
        waitFor(() -> Integer.parseInt(text(a, R.id.broadcasting_time).replaceAll(".*:", "")) % 3 == 0); // a tick that merges members
        assertEquals("129 watching", text(a, R.id.heart_counts));
        // the member strip: me and the first page, the next page on scrolling to its end
        assertEquals(21, strip(a).getChildCount());
        // Scrolling to the far end loads the next page: the strip grows from 21 to 26 items.
        a.findViewById(R.id.id_recyclerview_horizontal).scrollTo(100000, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return strip(a).getChildCount() == 26;
            }
        });
        // two quick hearts: one like line, one heart, one like command
        a.findViewById(R.id.send_heart).performClick();
        a.findViewById(R.id.send_heart).performClick();
        idle();
        assertEquals("Vee|liked the live", last(a));
        assertEquals(1, hearts);
        // chat
        a.findViewById(R.id.btn_input_message).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.chat_input)).setText("hello all");
        // Sending adds this user's line to chat and dismisses the input dialog.
        d.findViewById(R.id.chat_send).performClick();
        idle();
        assertEquals("Vee|hello all", last(a));
        assertFalse(d.isShowing());
        // follow the host
        a.findViewById(R.id.btn_follow_host).performClick();
        idle();
        assertTrue(gone(a, R.id.btn_follow_host));
        assertEquals("Vee followed the host", text(a, R.id.tv_live_follow));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Followed".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Commands in order: 1 joining on entry, 3 for the like, 0 for the chat line and 8 for the
        // follow; only one 3 despite the two clicks.
        assertEquals("[{\"cmd\":1, {\"cmd\":3, {\"cmd\":0, {\"cmd\":8]", sent.toString());
        // the host's card knows the host is followed
        a.findViewById(R.id.head_icon).performClick();
        final Dialog card = ShadowDialog.getLatestDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Unfollow".equals(((TextView) card.findViewById(R.id.card_follow)).getText().toString());
            }
        });
        // Drains the start of the host's space, so the null check after pressing back only sees
        // starts caused by leaving.
        shadowOf(a).getNextStartedActivity(); // the host's space
        // Back finishes the screen without opening the end screen, and the idle then sends the
        // leave command, 2.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        idle();
        assertEquals("{\"cmd\":2", sent.get(sent.size() - 1)); // the others see me leave
    }

    @Test
    public void otherStatusesEndTheLive() throws Exception {
        UserSession.login(ME, "Vee", "");
        // Each case is a room id and the toast expected for it: 1002 was removed, and 1003 and
        // 1009 have ended.
        String[][] cases = {{"1002", "This live has been removed"}, {"1003", "This live has ended"}, {"1009", "This live has ended"}};
        for (final String[] c : cases) {
            // Clearing toasts for each case keeps the previous room's toast from satisfying the
            // wait.
            ShadowToast.reset();
            final LivePlayActivity a = build(c[0]).setup().get();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // A toast mentioning mobile is not the end message, so the wait goes on past
                    // it.
                    return ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().contains("mobile");
                }
            });
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            assertEnded(a);
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void roomMessagesUpdateTheScreen() throws Exception {
        final LivePlayActivity a = watch();
        // The second update's zeros and lower charm leave the first update's values: 300 watching,
        // charm 999, and the clock running on from 100 s, which is 01:40.
        inject("10001", 9, "{\"watchCount\":300,\"timeSpan\":100,\"charmCount\":999}");
        inject("10001", 9, "{\"watchCount\":0,\"timeSpan\":0,\"charmCount\":600}");
        assertEquals("300 watching", text(a, R.id.heart_counts));
        assertEquals("Charm 999", text(a, R.id.tv_live_charmCount));
        waitText(a, R.id.broadcasting_time, "01:4\\d");
        // A join adds a chat line, raises the count from 300 to 301, and puts the new member first
        // in the strip.
        inject("40001", 1, "");
        assertEquals("N40001|joined", last(a));
        assertEquals("301 watching", text(a, R.id.heart_counts));
        assertEquals("N40001", ((TextView) strip(a).getChildAt(0).findViewById(R.id.member_name)).getText().toString());
        inject("40001", 0, "hi there");
        assertEquals("N40001|hi there", last(a));
        // Two likes from another member float two hearts but add one like line, so the chat line
        // stays second to last.
        inject("40001", 3, "");
        inject("40001", 3, "");
        assertEquals("N40001|hi there", lines(a).get(lines(a).size() - 2));
        assertEquals("N40001|liked the live", last(a));
        assertEquals(2, hearts);
        // Command 8 from a member shows that member's follow in the follow banner.
        inject("40001", 8, "");
        assertEquals("N40001 followed the host", text(a, R.id.tv_live_follow));
        // Command 5 from the host shows the loading overlay with a guest line; command 6 hides it
        // and takes that line away again.
        inject("10001", 5, "");
        assertFalse(gone(a, R.id.live_blur_loading));
        assertEquals("Guest|The host has stepped away", last(a));
        inject("10001", 6, "");
        assertTrue(gone(a, R.id.live_blur_loading));
        assertEquals("N40001|liked the live", last(a));
        // A member leaving adds a line and lowers the count back to 300 without ending the screen.
        inject("40001", 2, "");
        assertEquals("N40001|left", last(a));
        assertEquals("300 watching", text(a, R.id.heart_counts));
        assertNull(shadowOf(a).getNextStartedActivity());
        // Command 2 from the host ends the live and opens the end screen.
        inject("10001", 2, "");
        assertEnded(a);
        idle();
        assertTrue(a.isFinishing()); // the end screen replaces the play screen
    }

    @Test
    public void giftBeforeTheGiftServiceConnectsIsStillShown() throws Exception {
        // The gift service cannot be bound, so the injected gift arrives while no service
        // connection exists.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, LiveGiftAndVideoParamServices.class));
        final LivePlayActivity a = watch();
        inject("40001", 7, LivePushActivityTest.GIFT);
        // The gift's sender name and charm come from the message itself.
        assertEquals("Fan|sent Rocket", last(a));
        assertEquals("Charm 600", text(a, R.id.tv_live_charmCount));
    }

    @Test
    public void sendGift() throws Exception {
        final LivePlayActivity a = watch();
        a.findViewById(R.id.btn_gift).performClick();
        assertFalse(gone(a, R.id.gift_market_item_layout));
        GridView grid = (GridView) ((ViewGroup) a.findViewById(R.id.live_gift_market_view)).getChildAt(0);
        // With a zero balance, each gift in the grid opens the payment dialog instead of sending.
        for (int i = 0; i < grid.getCount(); i++) { // no coins: every gift asks for payment
            grid.performItemClick(null, i, i);
            idle();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // None of the rejected clicks may have sent a gift command.
        assertFalse(sent.contains("{\"cmd\":7"));
        Wallet.setBalance(ME, 15);
        // With 15 coins, the 10-coin gift leaves 5; charm goes from 520 to 530 and one animated
        // gift view appears.
        grid.performItemClick(null, 2, 2); // Rocket, 10 coins
        idle();
        assertEquals(5, Wallet.getBalance(ME));
        assertEquals("Vee|sent Rocket", last(a));
        assertTrue(sent.contains("{\"cmd\":7"));
        assertEquals("Charm 530", text(a, R.id.tv_live_charmCount));
        ViewGroup gifts = (ViewGroup) a.findViewById(R.id.liveGiftLayout);
        assertEquals(1, gifts.getChildCount());
        assertTrue(gifts.findViewById(R.id.live_gift_img).getBackground() instanceof AnimationDrawable);
        // too few coins: the pay prompt, nothing sent
        grid.performItemClick(null, 3, 3);
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Vee|sent Rocket", last(a));
        // back closes the market first, then leaves
        a.onBackPressed();
        assertTrue(gone(a, R.id.gift_market_item_layout));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }
}
