/*
 * Starts the launcher under Robolectric with account 20001 signed in. It waits until the current
 * live page's list has rows and IM login is done. Then it prints the radio tabs, with the checked
 * one in brackets, followed by each row's title and info.
 */
package com.veldania.souyue;

import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.veldania.souyue.live.LiveSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import login.UserSession;

/**
 * Starts the app: the stand-in server, then the launcher under Robolectric with a signed-in
 * account, and prints what the live tab shows. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveApp extends ServerTestBase {

    @Test
    public void run() throws Exception {
        // Sets the account before the activity is built, so the launcher starts signed in.
        UserSession.login("20001", "Viewer", "");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, which finds
        // the current page's fragment.
        final ListView rows = (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + pager.getCurrentItem())
                .getView().findViewById(R.id.live_list);
        // Rows and IM login arrive asynchronously, so the test polls until both are ready.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter().getCount() > 0 && LiveSdk.isTlsLoggedIn();
            }
        });
        RadioGroup tabs = (RadioGroup) activity.findViewById(R.id.live_group);
        StringBuilder screen = new StringBuilder("== live tab (server " + server.getUrl() + ") ==\n");
        for (int i = 0; i < tabs.getChildCount(); i++) {
            RadioButton tab = (RadioButton) tabs.getChildAt(i);
            // The checked tab is shown in brackets and the others are padded with spaces.
            screen.append(tab.isChecked() ? "[" + tab.getText() + "] " : " " + tab.getText() + "  ");
        }
        screen.append("\n");
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = (TextView) adapter.getView(i, null, rows).findViewById(R.id.live_item_title);
            TextView info = (TextView) adapter.getView(i, null, rows).findViewById(R.id.live_item_info);
            screen.append("  ").append(title.getText()).append(" | ").append(info.getText()).append("\n");
        }
        screen.append("IM login: ").append(LiveSdk.isTlsLoggedIn() ? "logged in" : "not logged in");
        System.out.println(screen);
    }
}
