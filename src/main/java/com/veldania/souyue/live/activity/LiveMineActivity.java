package com.veldania.souyue.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.veldania.souyue.live.R;

import live.ui.MineListPresenter;

/**
 * The "mine" menu: a list MineListPresenter fills (server list, or the local one offline) and
 * whose rows open the user's pages.
 */
public class LiveMineActivity extends TitledActivity {

    public static void invoke(Context ctx) {
        start(ctx, new Intent(ctx, LiveMineActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is made in code and put into the frame setScreen returns; nothing else fills
        // that frame.
        ListView listView = new ListView(this);
        setScreen(getString(R.string.live_list_mine)).addView(listView);
        // The presenter is not kept here; it fills listView and handles its rows itself.
        new MineListPresenter(this, listView);
    }
}
