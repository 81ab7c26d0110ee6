/*
 * Opens a titled screen whose list fragment asks the "series" group for the signed-in user's
 * rooms.
 */
package com.veldania.souyue.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.fragment.LiveNewListFragment;
import com.veldania.souyue.live.model.MySelfInfo;

/**
 * The current user's series lives.
 */
public class LiveSeriesListActivity extends TitledActivity {

    public static void invoke(Context ctx) {
        start(ctx, new Intent(ctx, LiveSeriesListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a group set, the fragment sends LiveGroupListRequest with only the id and last id,
        // so the type 0 here is stored but never sent.
        showList(savedInstanceState, getString(R.string.live_list_series), LiveNewListFragment.newInstance(0,
                MySelfInfo.getInstance().getId(), "series"));
    }
}
