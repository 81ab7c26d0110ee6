package com.veldania.souyue.live.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.base.BaseActivity;

/**
 * Base of the plain screens: a title bar with a back button over one content frame.
 */
abstract class TitledActivity extends BaseActivity {

    /**
     * Starting an activity from a non-Activity context, such as the application context, needs
     * FLAG_ACTIVITY_NEW_TASK; an Activity keeps the new screen in its own task.
     */
    static void start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    /** Shows the frame with its title and returns the content frame. */
    protected final ViewGroup setScreen(CharSequence title) {
        // This calls setContentView, so each call replaces the whole screen; call it once per
        // activity.
        setContentView(R.layout.live_screen);
        ((TextView) findViewById(R.id.live_screen_title)).setText(title);
        findViewById(R.id.live_screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        return (ViewGroup) findViewById(R.id.live_screen_content);
    }

    /** Shows a list fragment under the title (kept by the fragment manager across a restore). */
    protected final void showList(Bundle savedInstanceState, CharSequence title, Fragment list) {
        setScreen(title);
        // On a restore the fragment manager brings the list back itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.live_screen_content, list).commit();
        }
    }
}
