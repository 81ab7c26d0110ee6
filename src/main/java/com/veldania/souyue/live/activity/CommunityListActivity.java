/*
 * Opens one community's room list. invoke puts srpId and title in the intent, and onCreate passes
 * them to showList with a LiveNewListFragment for that community.
 */
package com.veldania.souyue.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldania.souyue.live.fragment.LiveNewListFragment;

/**
 * A community's rooms, under the community's title.
 */
public class CommunityListActivity extends TitledActivity {

    public static void invoke(Context ctx, String srpId, String srpTitle) {
        start(ctx, new Intent(ctx, CommunityListActivity.class)
                .putExtra("srpId", srpId).putExtra("srpTitle", srpTitle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is built with 0, the srpId and the "srp" kind. savedInstanceState is passed
        // along with the title.
        showList(savedInstanceState, getIntent().getStringExtra("srpTitle"), LiveNewListFragment.newInstance(0,
                getIntent().getStringExtra("srpId"), "srp"));
    }
}
