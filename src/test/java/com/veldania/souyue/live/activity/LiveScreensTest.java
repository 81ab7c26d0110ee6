/*
 * Checks the live list screens, the "mine" menu and the fans/follows screen against the test
 * server. Each test signs a user in, opens a screen through its invoke or facade call, then builds
 * the started intent with next and reads rows through the shows helpers, which wait for loading to
 * finish. Error and fallback paths come from switching the souyue.server system property to an
 * address that refuses connections, then back to the test server. Server-side state such as rooms
 * and follows is created beforehand with bare GET requests. The signed-in id is cleared after each
 * test.
 */
package com.veldania.souyue.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldania.souyue.ServerTestBase;
import com.veldania.souyue.live.LiveSdkFacade;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.fragment.LiveNewListFragment;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.MineListInfo;
import com.veldania.souyue.live.model.MySelfInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;

import login.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LiveScreensTest extends ServerTestBase {
    /**
     * Loopback port 1, used as the server address so requests fail and the screens show their
     * error or fallback state.
     */
    private static final String DEAD_SERVER = "http://127.0.0.1:1";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        // Clears the signed-in id so the next test does not start as the previous user.
        MySelfInfo.getInstance().setId("");
    }

    private static void signIn(String id) {
        // Puts the same id into UserSession and into the SDK facade.
        UserSession.login(id, "", "");
        LiveSdkFacade.setUserInfo(id, "", "");
    }

    private void get(String path) throws Exception {
        // Opens and closes the stream without reading it; only the request's effect on the server,
        // such as creating a room or a follow, is wanted.
        new URL(server.getUrl() + path).openStream().close();
    }

    /** Builds the screen the app asked for last. */
    private <T extends FragmentActivity> T next(Class<T> screen) {
        // Takes a start intent that Robolectric recorded, asserts it targets the expected screen,
        // then builds that screen through setup so its views exist and its first load begins.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.live_screen_title)).getText().toString();
    }

    private static View content(Activity screen) {
        return ((ViewGroup) screen.findViewById(R.id.live_screen_content)).getChildAt(0);
    }

    /** Once a list (live_list_fragment) has loaded: its state text, or each row's text. */
    private static String shows(final View list, int textId) throws Exception {
        final TextView state = (TextView) list.findViewById(R.id.live_list_state);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done once the state text is hidden or shows anything other than the loading
                // text, so error and empty texts count as loaded.
                return state.getVisibility() == View.GONE || !state.getText().toString().equals("Loading…");
            }
        });
        // A visible state means there are no rows, and its error or empty text is the result.
        if (state.getVisibility() == View.VISIBLE) {
            return state.getText().toString();
        }
        ListView rows = (ListView) list.findViewById(R.id.live_list);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.getCount(); i++) {
            // getView with no recycled view builds each row fresh from the adapter, so rows off
            // screen are read as well.
            View row = rows.getAdapter().getView(i, null, rows);
            sb.append(' ').append(((TextView) row.findViewById(textId)).getText());
            // For example, a mutual row "A" followed by a one-way fan "B" gives "A= B+"; "?" marks
            // any other art.
            if (textId == R.id.live_user_name) { // the follow button's art: + follow, - following, = mutual
                int art = shadowOf(row.findViewById(R.id.live_follow_btn).getBackground()).getCreatedFromResId();
                sb.append(art == R.drawable.btn_live_follow_selector ? "+" : art == R.drawable.btn_live_follow_has ? "-"
                        : art == R.drawable.btn_live_follow_together ? "=" : "?");
            }
        }
        // Each row adds a leading space, and trim removes the first one.
        return sb.toString().trim();
    }

    private static String shows(Activity lives) throws Exception {
        // Reads like "Lives: " followed by the item titles, or by the state text when there are no
        // rows.
        return title(lives) + ": " + shows(lives.findViewById(R.id.live_screen_content), R.id.live_item_title);
    }

    private static void waitForRows(final ListView rows, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getCount() == count;
            }
        });
    }

    private static void scrollToEnd(ListView rows) {
        rows.setSelection(rows.getCount() - 1);
        // Selecting the last row and then idling the main looper for 100 ms lets the list's
        // end-of-list check request the next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void listScreensShowTheirRoomsAndOpenThem() throws Exception {
        signIn("10001");
        LiveSdkFacade.getInstance().openLiveList(app);
        FragmentActivity lives = next(LiveNewListActivity.class);
        assertEquals("Lives: 明日开讲：摄影入门 周末读书会 晚间音乐现场", shows(lives));
        ((ListView) lives.findViewById(R.id.live_list)).performItemClick(null, 1, 1); // a replay
        Intent replay = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveMeetingActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals("1002", replay.getStringExtra("foreshowId"));
        assertEquals("10002 阿岚 周末读书会", CurLiveInfo.getHostID() + " " + CurLiveInfo.getHostName() + " " + CurLiveInfo.getTitle());

        LiveSdkFacade.getInstance().openCommunityList(app, "music", "Music");
        assertEquals("Music: 明日开讲：摄影入门 晚间音乐现场", shows(next(CommunityListActivity.class)));
        LiveSeriesListActivity.invoke(app);
        assertEquals("Series: 晚间音乐现场", shows(next(LiveSeriesListActivity.class)));
        // Replays and paid lives depend on who is signed in, so the user is switched before each
        // of those screens.
        signIn("10002");
        LiveReviewActivity.invoke(app);
        assertEquals("Replays: 周末读书会", shows(next(LiveReviewActivity.class)));
        signIn("20001");
        MinePayLiveActivity.invoke(app);
        assertEquals("Paid lives: 周末读书会", shows(next(MinePayLiveActivity.class)));
    }

    @Test
    public void listRetriesAfterAnErrorPagesRefreshesAndReloads() throws Exception {
        // The screens read their server address from this property, so the dead one makes the
        // first load fail.
        System.setProperty("souyue.server", DEAD_SERVER);
        LiveNewListActivity.invoke(app);
        FragmentActivity lives = next(LiveNewListActivity.class);
        assertEquals("Lives: Could not load. Tap to try again", shows(lives));

        System.setProperty("souyue.server", server.getUrl());
        // Each push-URL request makes a room for a new user, nine rooms in all.
        for (int i = 1; i <= 9; i++) { // rooms 1004 to 1012
            get("/live/push/url?userId=" + (30000 + i));
        }
        TextView state = (TextView) lives.findViewById(R.id.live_list_state);
        // Tapping the error text retries; the newest room, user 30009's, comes first.
        state.performClick();
        assertTrue(shows(lives).startsWith("Lives: 用户30009的直播 "));
        ListView rows = (ListView) lives.findViewById(R.id.live_list);
        assertEquals(10, rows.getCount());
        scrollToEnd(rows); // asks for the rooms after the last one
        // The first page holds 10 rows, and the scroll fetches the rest up to 12.
        waitForRows(rows, 12);

        get("/live/push/url?userId=30010");
        LiveNewListFragment list = (LiveNewListFragment) lives.getSupportFragmentManager().findFragmentById(R.id.live_screen_content);
        // refresh keeps the rows up and the state text hidden while the first page is fetched
        // again, after which the list drops back to one page of 10.
        list.refresh(); // the rows stay shown until the first page comes again
        assertEquals(View.GONE, state.getVisibility());
        waitForRows(rows, 10);
        assertTrue(shows(lives).startsWith("Lives: 用户30010的直播 "));
        // reload(true) shows the loading text at once, unlike refresh.
        list.reload(true);
        assertEquals("Loading…", state.getVisibility() == View.VISIBLE ? state.getText().toString() : "");
        assertTrue(shows(lives).startsWith("Lives: 用户30010的直播"));
    }

    private static String row(ListView menu, int i) {
        View row = menu.getAdapter().getView(i, null, menu);
        return ((TextView) row.findViewById(R.id.mine_item_title)).getText() + " "
                + ((TextView) row.findViewById(R.id.mine_item_describe)).getText();
    }

    @Test
    public void mineMenuShowsTheServerListAndEachRowOpensItsPage() throws Exception {
        signIn("10001");
        LiveMineActivity.invoke(app);
        LiveMineActivity mine = next(LiveMineActivity.class);
        assertEquals("My live", title(mine));
        ListView menu = (ListView) content(mine);
        // The server's menu has 6 rows, each with a title and a description.
        waitForRows(menu, 6);
        assertEquals("我的粉丝 2人", row(menu, 0));
        // The pages the server's rows open, in order: fans, follows, the recharge web page,
        // replays, series and paid lives.
        Class<?>[] pages = {LiveFanceActivity.class, LiveFanceActivity.class, CommonWebActivity.class,
                LiveReviewActivity.class, LiveSeriesListActivity.class, MinePayLiveActivity.class};
        Intent[] opened = new Intent[pages.length];
        for (int i = 0; i < pages.length; i++) {
            menu.performItemClick(null, i, i);
            opened[i] = shadowOf(app).getNextStartedActivity();
            assertEquals(pages[i].getName(), opened[i].getComponent().getClassName());
        }
        // The two fan-page rows differ only in the tab extra.
        assertEquals(0, opened[0].getIntExtra("tab", 0)); // fans
        assertEquals(1, opened[1].getIntExtra("tab", 0)); // follows

        // the recharge page: a WebView on the server's recharge path under the page's given title
        CommonWebActivity web = Robolectric.buildActivity(CommonWebActivity.class, opened[2]).setup().get();
        WebView page = (WebView) content(web);
        assertEquals(server.getUrl() + "/live/recharge", shadowOf(page).getLastLoadedUrl());
        // A title reported by the WebView does not replace the title the menu row passed in.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "other");
        assertEquals("充值页面", title(web));
    }

    @Test
    public void mineMenuFallsBackToTheLocalListOfflineAndOnAFailedRequest() throws Exception {
        signIn("10001");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the screen shows its built-in list of 13 rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        LiveMineActivity.invoke(app);
        ListView menu = (ListView) content(next(LiveMineActivity.class));
        assertEquals(13, menu.getCount());
        assertEquals("My fans People who follow you", row(menu, 1));
        String wallet = ((MineListInfo) menu.getAdapter().getItem(5)).getUrl();
        // The stored URL carries no user query; it is added only when the row is opened.
        assertEquals("https://wallet.example/sybweb/mysyb", wallet); // the user's query comes when it opens
        String shop = ((MineListInfo) menu.getAdapter().getItem(11)).getUrl();
        assertEquals("http://mall.example/distribution/myshop/index?isEncryption=1&hasPubParam=1&mallkey=yuemall", shop);
        menu.performItemClick(null, 11, 11); // a web row: its URL with the user's parameters
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("My shop", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").startsWith(shop + "&opId=")
                && web.getStringExtra("url").contains("&userId=10001&osType=Android&token=token-10001&"));

        // The network is restored but the server is dead, so the request fails and the same local
        // list of 13 rows appears.
        shadowOf(cm).setActiveNetworkInfo(online);
        System.setProperty("souyue.server", DEAD_SERVER);
        LiveMineActivity.invoke(app);
        menu = (ListView) content(next(LiveMineActivity.class));
        waitForRows(menu, 13);
    }

    /**
     * The screen openFance opened last; page, tab, fans and follow all read it.
     */
    private LiveFanceActivity fance;

    /** Opens user id's fans and follows, until both tabs have answered. */
    private void openFance(String id, String type) throws Exception {
        signIn(id);
        LiveFanceActivity.invoke(app, id, "", "", type);
        fance = next(LiveFanceActivity.class);
        // Reading both tabs waits until each has loaded before the test taps anything.
        tab(0);
        tab(1);
    }

    private View page(int tab) {
        // FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position,
        // which is how a tab's fragment is found.
        return fance.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
    }

    private String tab(int tab) throws Exception {
        return shows(page(tab), R.id.live_user_name);
    }

    private ListView fans(int tab) {
        return (ListView) page(tab).findViewById(R.id.live_list);
    }

    /** Taps a row's follow button, then the dialog's button if given; returns the toast. */
    private String follow(int tab, int row, int dialogButton) throws Exception {
        // The toast count expected after this tap: one more than now.
        final int toasts = ShadowToast.shownToastCount() + 1;
        fans(tab).getAdapter().getView(row, null, fans(tab)).findViewById(R.id.live_follow_btn).performClick();
        // A nonzero button means the tap opens the unfollow dialog, and that button is then
        // pressed.
        if (dialogButton != 0) {
            assertEquals("Unfollow", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_info)).getText());
            ShadowDialog.getLatestDialog().findViewById(dialogButton).performClick();
        }
        // Cancel sends nothing and shows no toast, so waiting would never end; in that case the
        // returned text is the toast from before.
        if (dialogButton != R.id.dialog_cancel) {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowToast.shownToastCount() == toasts;
                }
            });
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void fansAndFollowsShowAndChangeFollowState() throws Exception {
        openFance("10001", "follow");
        // Opening with type "follow" leaves live_review_tab checked.
        assertEquals(R.id.live_review_tab, ((RadioGroup) fance.findViewById(R.id.live_group)).getCheckedRadioButtonId());
        assertEquals("用户20001= 用户20002+", tab(0));
        assertEquals("用户20001= 阿岚-", tab(1));

        // fans: a one-way fan is followed at once, a mutual one unfollowed only on the dialog's confirm;
        // taps on another row before the reply leave that row alone
        View mutual = fans(0).getAdapter().getView(0, null, fans(0));
        // Row 1's follow tap goes out, and row 0's avatar is tapped before any reply; the avatar
        // opens a user page, taken off the queue next.
        fans(0).getAdapter().getView(1, null, fans(0)).findViewById(R.id.live_follow_btn).performClick();
        mutual.findViewById(R.id.live_user_logo).performClick();
        shadowOf(app).getNextStartedActivity(); // its user page
        assertEquals("Followed", follow(0, 0, 0));
        follow(0, 0, R.id.dialog_cancel);
        // Cancel left row 0 mutual, and the follow from row 1's tap made row 1 mutual too.
        assertEquals("用户20001= 用户20002=", tab(0));
        assertEquals("Unfollowed", follow(0, 0, R.id.dialog_confirm));
        assertEquals("用户20001+ 用户20002=", tab(0));

        // follows: unfollowing asks first; following again is one-way, or mutual if they follow back
        assertEquals("Unfollowed", follow(1, 1, R.id.dialog_confirm));
        assertEquals("用户20001= 阿岚+", tab(1));
        assertEquals("Followed", follow(1, 1, 0));
        assertEquals("Unfollowed", follow(1, 0, R.id.dialog_confirm));
        assertEquals("Followed", follow(1, 0, 0));
        assertEquals("用户20001= 阿岚-", tab(1));

        fans(0).getAdapter().getView(1, null, fans(0)).findViewById(R.id.live_user_logo).performClick();
        // The avatar opens the server's user page for that row's id.
        assertEquals(server.getUrl() + "/live/user?userId=20002", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void fanListPagesFromItsLastRowAndShowsEmptyAndErrorStates() throws Exception {
        // 22 users follow 10003, more than the first page of 20.
        for (int i = 1; i <= 22; i++) {
            get("/live/user/follow?userId=" + (30000 + i) + "&targetId=10003");
        }
        openFance("10003", null);
        // 10003 follows nobody, so tab 1 shows the empty text.
        assertEquals("Nothing here yet", tab(1));
        assertEquals(20, fans(0).getCount());
        scrollToEnd(fans(0));
        waitForRows(fans(0), 22);
        assertTrue(tab(0).endsWith(" 用户30020+ 用户30021+ 用户30022+"));

        System.setProperty("souyue.server", DEAD_SERVER);
        openFance("10003", null);
        // Reopening with the dead server shows the error text in the fans tab.
        assertEquals("Could not load. Tap to try again", tab(0));
        System.setProperty("souyue.server", server.getUrl());
        page(0).findViewById(R.id.live_list_state).performClick();
        // Retrying from the error text loads one page of 20 rows, counted by the spaces between
        // names.
        assertEquals(20, tab(0).split(" ").length);
    }
}
