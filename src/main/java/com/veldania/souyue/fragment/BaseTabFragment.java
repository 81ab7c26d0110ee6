/*
 * Base for home tabs, whose refreshData does nothing until overridden.
 */
package com.veldania.souyue.fragment;

import android.support.v4.app.Fragment;

/**
 * 首页各个tab的基类，宿主切换到该tab或需要刷新时调用refreshData
 */
public class BaseTabFragment extends Fragment {

    public void refreshData() {
    }
}
