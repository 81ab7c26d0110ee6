/*
 * Runs the IM login for the publish entry page and supplies the two-tab pager of live lists.
 * startTlsLogin logs in only when the SDK reports no login, reusing one ImLoginManager that calls
 * back loginSucc or loginFail here. After a successful login the publish activity opens only if
 * setGoFromLogin(true) was called beforehand. TAB_TYPES sets the tab count and the type given to
 * each list fragment.
 */
package live.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.activity.PublishLiveActivity;
import com.veldania.souyue.live.fragment.LiveNewListFragment;
import com.veldania.souyue.live.fragment.LiveValueListFragment;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.utils.SxbLog;

import view.LiveChangeListener;
import view.LiveWallListener;

/**
 * 用来管理开始直播前的列表、登录等逻辑
 */
public final class PublishLiveController implements LiveWallListener
{

    /**
     * Position 0 gets the value list; any other position gets the new list with its type, here 2
     * for position 1.
     */
    public static final int[] TAB_TYPES = { 1, 2 };

    private static final String TAG = PublishLiveController.class.getName();

    private FragmentActivity activity;

    private boolean loggedIn = false;

    private boolean goFromLogin = false;

    private ImLoginManager loginHelper;

    private LiveChangeListener signView;


    public PublishLiveController(FragmentActivity context)
    {
        super();
        activity = context;
    }

    public final void startTlsLogin()
    {
        if(!LiveSdk.isTlsLoggedIn())
        {
            if(loginHelper == null)
            {
                loginHelper = new ImLoginManager(activity, this);
            }
            SxbLog.d(TAG, "doTlsLogin ...");
            loginHelper.login(false);
        }
    }

    public final void setSignView(LiveChangeListener view)
    {
        signView = view;
    }

    public final void setGoFromLogin(boolean isFromLogin)
    {
        goFromLogin = isFromLogin;
    }

    public final void loginWithCurrentUser()
    {
        // The id is set on MySelfInfo before login starts.
        MySelfInfo.getInstance().setId(LiveAccountHelper.getUserId());
        startTlsLogin();
    }

    @Override public final void loginSucc()
    {
        if(goFromLogin)
        {
            PublishLiveActivity.invoke(activity, MySelfInfo.getInstance().getAvatar());
        }
    }

    @Override public final void loginFail()
    {
        // 登录失败
    }



    public final PublishPagerAdapter createPagerAdapter()
    {
        return new PublishPagerAdapter(activity.getSupportFragmentManager());
    }



    public final class PublishPagerAdapter extends FragmentPagerAdapter
    {
        SparseArray<Fragment> fragments = new SparseArray<>();
        public PublishPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public final Fragment getFragment(int position)
        {
            // Returns null for a position that getItem has not built through this adapter.
            return fragments.get(position, null);
        }

        /**
         * Caches each fragment by position so getFragment can find it later; FragmentPagerAdapter
         * calls this only when its FragmentManager holds no fragment for the position.
         */
        @Override public final Fragment getItem(int position)
        {
            Fragment fragment = null;

            if(fragments.get(position) != null)
            {
                fragment = fragments.get(position);
            }
            else
            {
                // The values in TAB_TYPES differ, so only position 0 matches.
                if(TAB_TYPES[position] == TAB_TYPES[0])
                {
                    fragment = LiveValueListFragment.newInstance();
                }
                else
                {
                    fragment = LiveNewListFragment.newInstance(TAB_TYPES[position]);
                }
                fragments.put(position, fragment);
            }

            return fragment;
        }

        @Override public final int getCount()
        {
            return TAB_TYPES.length;
        }
    }
}
