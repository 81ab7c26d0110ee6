/*
 * Hosts the live-stream home tab: a ViewPager whose adapter and live-service login both come from
 * one PublishLiveController, kept in step with a RadioGroup of two tabs. The constructor copies
 * the signed-in account into the shared MySelfInfo singleton, and onViewCreated wires the
 * listeners, starts the TLS login, installs the adapter, registers this fragment as the
 * controller's sign view and then runs refreshData. onResume reloads the visible list when the
 * user has changed or the last pause was over a minute ago, and refreshData refreshes it at most
 * once per 200 ms. The publish button needs LiveSdk.isSdkReady, or else it goes through the login
 * page and onActivityResult.
 */
package com.veldania.souyue.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.veldania.souyue.R;
import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.activity.LiveMineActivity;
import com.veldania.souyue.live.activity.PublishLiveActivity;
import com.veldania.souyue.live.fragment.LiveNewListFragment;
import com.veldania.souyue.live.fragment.LiveValueListFragment;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.utils.AccountHolder;

import login.LoginActivity;
import login.UserSession;

import live.ui.PublishLiveController;

import view.LiveChangeListener;

public class HomeNewLiveFragment extends BaseTabFragment implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener, LiveChangeListener {
    private View goBackButton;
    private RadioGroup liveTabGroup;
    private ViewPager viewPager;
    public int currentPage;

    private PublishLiveController liveTabManager;
    private PublishLiveController.PublishPagerAdapter pagerAdapter;

    /**
     * Runs when the fragment is created, so MySelfInfo holds this account's id, avatar and
     * nickname before any live page reads them.
     */
    public HomeNewLiveFragment() {
        MySelfInfo.getInstance().setId(AccountHolder.getInstance().getUserId());
        MySelfInfo.getInstance().setAvatar(AccountHolder.getInstance().getUserImage());
        MySelfInfo.getInstance().setNickname(AccountHolder.getInstance().getNickname());
    }

    /**
     * Read only in onCreateView, so it must be set before the view is inflated to show the back
     * button.
     */
    boolean showGoBack = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_livelist, container, false);
        goBackButton = view.findViewById(R.id.goBack);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        liveTabGroup = (RadioGroup) view.findViewById(R.id.live_group);

        if (!showGoBack) {
            goBackButton.setVisibility(View.GONE);
        } else {
            goBackButton.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        goBackButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The pager and radio group listen to each other: a page swipe checks a tab in
        // onPageSelected, and a tab check moves the pager in onCheckedChanged.
        viewPager.setOnPageChangeListener(this);
        liveTabGroup.setOnCheckedChangeListener(this);
        view.findViewById(R.id.live_go_live).setOnClickListener(this);
        view.findViewById(R.id.live_mine).setOnClickListener(this);

        // The controller must exist before refreshData runs below, because refreshData uses it to
        // log in and reads pagerAdapter to find the visible list.
        liveTabManager = new PublishLiveController(getActivity());
        liveTabManager.startTlsLogin();

        pagerAdapter = liveTabManager.createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        liveTabManager.setSignView(this);

        refreshData();
    }

    String currentUserId = "";

    @Override
    public void onResume() {
        super.onResume();
        // A signed-out user counts as "", so signing out after a signed-in visit also counts as a
        // user change.
        String id = "";
        if (UserSession.isLoggedIn()) {
            id = AccountHolder.getInstance().getUserId();
        }
        // A changed user forces the current page to reload below
        if (id == null || !id.equals(currentUserId)) {
            currentUserId = id;
            // Backdating by 800000 ms makes the elapsed time at least 800000, which always passes
            // the 60000 ms check below. If getUserId returns null, currentUserId becomes null and
            // the null check forces a reload on every resume.
            lastPauseTime = System.currentTimeMillis() - 800000;
        }
        // lastPauseTime is static and shared by all instances. While it is 0 (no pause yet and no
        // user change), nothing reloads; a pause at t=0 followed by a resume at t=61000 reloads
        // the current page.
        if (lastPauseTime != 0 && (System.currentTimeMillis() - lastPauseTime) > 60000) {
            Fragment currFragment = pagerAdapter.getFragment(currentPage);
            if (currFragment instanceof LiveNewListFragment) {
                ((LiveNewListFragment) currFragment).reload(true);
            } else if (currFragment instanceof LiveValueListFragment) {
                ((LiveValueListFragment) currFragment).reload(true);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private boolean pendingRefresh;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the login page returns with the SDK logged in, the controller logs in with the
        // current user, and pendingRefresh stops refreshData from starting the same login a second
        // time.
        if (requestCode == 10011 && LiveSdk.isSdkReady()) {
            liveTabManager.setGoFromLogin(true);
            liveTabManager.loginWithCurrentUser();
            pendingRefresh = true;
        } else if (requestCode == 10012 && resultCode == 3) {
            Fragment f = pagerAdapter.getFragment(currentPage);
            // Only page 0 is refreshed here, and only when it holds a LiveValueListFragment.
            if (currentPage == 0 && f instanceof LiveValueListFragment) {
                ((LiveValueListFragment) f).refresh();
            }

        }
    }

    public static long lastPauseTime = 0;

    @Override
    public void onPause() {
        super.onPause();
        lastPauseTime = System.currentTimeMillis();

    }

    private long lastRefreshTime = 0;

    @Override
    public final void refreshData() {
        super.refreshData();

        // liveTabManager is null until onViewCreated, and pendingRefresh skips this call while the
        // login started by onActivityResult is in progress.
        if (LiveSdk.isSdkReady() && !LiveSdk.isTlsLoggedIn() && !pendingRefresh && null != liveTabManager) {
            liveTabManager.loginWithCurrentUser();
        }

        // Ignore refresh requests that come within 200 ms of the last one
        if (System.currentTimeMillis() - lastRefreshTime > 200 && pagerAdapter != null) {
            // Uses the pager's live position rather than currentPage, which changes only in
            // onPageSelected and starts at 0.
            Fragment currFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
            if (currFragment != null) {
                if (currFragment instanceof LiveNewListFragment) {
                    ((LiveNewListFragment) currFragment).refresh();
                } else if (currFragment instanceof LiveValueListFragment) {
                    ((LiveValueListFragment) currFragment).refresh();
                }
                // The timestamp moves only when a fragment was found, so a null page does not
                // start the 200 ms window; calls at t=0 and t=150 refresh once, and a call at
                // t=250 refreshes again.
                lastRefreshTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.live_go_live:
                // Signed out, the sign-in page answers on request 10011 and onActivityResult goes
                // on to the publish page; signed in, it opens at once, as loginSucc opens it.
                if (LiveSdk.isSdkReady()) {
                    PublishLiveActivity.invoke(getActivity(), MySelfInfo.getInstance().getAvatar());
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 10011);
                }
                break;
            case R.id.live_mine:
                LiveMineActivity.invoke(getActivity());
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Page 0 maps to the new tab and every other page to the review tab.
        this.currentPage = position;
        if (position == 0) {
            liveTabGroup.check(R.id.live_new_tab);
        } else {
            liveTabGroup.check(R.id.live_review_tab);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Reads the checked id from the group and ignores the passed value; the review tab selects
        // pager item 2.
        checkedId = group.getCheckedRadioButtonId();
        if (checkedId == R.id.live_new_tab) {
            viewPager.setCurrentItem(0);

        } else if (checkedId == R.id.live_review_tab) {
            viewPager.setCurrentItem(2);
        }

    }

}
