package com.veldania.souyue.live.fragment;

/**
 * The live tab's first page: the rooms live now.
 */
public class LiveValueListFragment extends LiveNewListFragment {
    public static LiveValueListFragment newInstance() {
        // withArgs keeps the subclass type. Type 1 gives the rooms live now, for any host.
        return withArgs(new LiveValueListFragment(), 1, "", null);
    }
}
