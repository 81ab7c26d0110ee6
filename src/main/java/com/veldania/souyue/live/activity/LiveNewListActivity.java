/*
 * Opens a titled screen holding one LiveNewListFragment, which showList adds only on a fresh
 * start.
 */
package com.veldania.souyue.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.fragment.LiveNewListFragment;

/**
 * Every room: live, upcoming and ended.
 */
public class LiveNewListActivity extends TitledActivity {

    public static void invoke(Context ctx) {
        start(ctx, new Intent(ctx, LiveNewListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 0, host id "" and no group make the fragment ask for all rooms of any host.
        showList(savedInstanceState, getString(R.string.live_list_new), LiveNewListFragment.newInstance(0));
    }
}
