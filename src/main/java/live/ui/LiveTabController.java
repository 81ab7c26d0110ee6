/*
 * Supplies the live panel's two-tab pager adapter, built on the activity's support fragment
 * manager, and the jump to the live list.
 */
package live.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.veldania.souyue.live.activity.LiveNewListActivity;
import com.veldania.souyue.live.base.BaseActivity;
import com.veldania.souyue.live.fragment.LiveFanceFragment;

/**
 * Function: 直播面板
 */
public final class LiveTabController {

    private       BaseActivity activity;
    /**
     * Tab position maps to type by index: position 0 gets type 1 and position 1 gets type 2.
     */
    public static final int[]  TAB_TYPES = new int[] { 1, 2 };

    public LiveTabController(BaseActivity activity) {
        super();
        this.activity = activity;
    }

    /********************Tab信息【type】********************/

    public final FragmentPagerAdapter createAdapter() {
        return new TabAdapter(activity.getSupportFragmentManager());
    }

    /********************进入直播列表***************/
    public final void openLiveList() {
        LiveNewListActivity.invoke(activity);
    }

    final class TabAdapter extends FragmentPagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int position) {
            return LiveFanceFragment.newInstance(TAB_TYPES[position]);
        }

        @Override
        public final int getCount() {
            // Fixed at 2 to match TAB_TYPES; growing the array without changing this hides the
            // extra tabs, and shrinking it makes getItem go out of bounds.
            return 2;
        }

    }

}
