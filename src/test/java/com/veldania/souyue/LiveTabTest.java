/*
 * Robolectric tests of the launcher's live tab against the server from ServerTestBase. With an
 * account signed in, one test checks the rows, the IM login, tab and page syncing, and which
 * activity each button opens. With none signed in, the other checks that going live passes through
 * the sign-in page and then opens the publish page.
 */
package com.veldania.souyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.activity.LiveMineActivity;
import com.veldania.souyue.live.activity.LivePlayActivity;
import com.veldania.souyue.live.activity.PublishLiveActivity;
import com.veldania.souyue.live.fragment.LiveNewListFragment;
import com.veldania.souyue.live.fragment.LiveValueListFragment;
import com.veldania.souyue.live.model.MySelfInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import login.LoginActivity;
import login.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LiveTabTest extends ServerTestBase {

    @Test
    public void launcherShowsLiveRowsAndLogsIntoIm() throws Exception {
        UserSession.login("20001", "Tester", "");
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.live_group);
        assertEquals(View.GONE, activity.findViewById(R.id.goBack).getVisibility());

        // Page 0 is found by the android:switcher tag that FragmentPagerAdapter gives it.
        final LiveValueListFragment page0 = (LiveValueListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
        final ListView rows = (ListView) page0.getView().findViewById(R.id.live_list);
        // Rows and IM login arrive asynchronously, and the wait needs both.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() > 0 && LiveSdk.isTlsLoggedIn();
            }
        });
        assertEquals(1, rows.getAdapter().getCount()); // the one room that is live now
        // After the wait, MySelfInfo holds a non-empty sign id and the signed-in account id.
        assertTrue(MySelfInfo.getInstance().getSignId().length() > 0);
        assertEquals("20001", MySelfInfo.getInstance().getId());

        // the radio tabs and the pages follow each other
        tabs.check(R.id.live_review_tab);
        // Checking the review tab moved the pager to page 1, a LiveNewListFragment.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.viewpager + ":1") instanceof LiveNewListFragment);
        pager.setCurrentItem(0);
        assertEquals(R.id.live_new_tab, tabs.getCheckedRadioButtonId());

        // Clicking the only row opens the player with room 1001 in the RoomId extra.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", next.getStringExtra("RoomId"));

        activity.findViewById(R.id.live_go_live).performClick(); // signed in: the publish page at once
        assertEquals(PublishLiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.live_mine).performClick();
        assertEquals(LiveMineActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goLiveSignedOutSignsInThenOpensThePublishPage() throws Exception {
        // This test signs no account in, so go live starts the sign-in page for a result.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.live_go_live).performClick();
        // Peeking reads the sign-in intent without consuming it, so it can build LoginActivity and
        // be matched in receiveResult.
        Intent signIn = shadowOf(activity).peekNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        // Submitting with an empty id only toasts; with 20002 the page finishes with a result.
        login.findViewById(R.id.login_submit).performClick();
        assertEquals("Enter an account id", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.login_id)).setText("20002");
        login.findViewById(R.id.login_submit).performClick();
        assertTrue(login.isFinishing());
        // The sign-in page's result code is delivered to the launcher by hand through the shadow.
        shadowOf(activity).receiveResult(signIn, shadowOf(login).getResultCode(), null);
        // The publish page is checked only after the IM login finishes.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LiveSdk.isTlsLoggedIn();
            }
        });
        assertEquals(PublishLiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
