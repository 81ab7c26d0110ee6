package com.veldania.souyue.live.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * The layout manager of the live page's member list.
 */
public class LiveLinearLayoutManager extends LinearLayoutManager {
    /**
     * Passes its arguments straight through and behaves exactly like LinearLayoutManager.
     */
    public LiveLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
