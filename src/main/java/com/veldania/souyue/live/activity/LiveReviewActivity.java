/*
 * Opens a titled screen whose list fragment asks for replays of the signed-in user.
 */
package com.veldania.souyue.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.fragment.LiveNewListFragment;
import com.veldania.souyue.live.model.MySelfInfo;

/**
 * Replays of the current user's lives.
 */
public class LiveReviewActivity extends TitledActivity {

    public static void invoke(Context ctx) {
        start(ctx, new Intent(ctx, LiveReviewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Type 2 with the user's id and a null group go to LiveListRequest; the id is read once,
        // here, and kept in the fragment's arguments.
        showList(savedInstanceState, getString(R.string.live_list_review), LiveNewListFragment.newInstance(2,
                MySelfInfo.getInstance().getId(), null));
    }
}
