/*
 * Screen shown after a live ends, with the live's title from the intent and a close button that
 * finishes it.
 */
package com.veldania.souyue.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.base.BaseActivity;

/**
 * Shown when a live ends: the ended notice and the live's title.
 */
public class LiveEndActivity extends BaseActivity {

    public static void invoke(Context ctx, String title) {
        Intent intent = new Intent(ctx, LiveEndActivity.class);
        intent.putExtra("title", title);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_live_end);
        ((TextView) findViewById(R.id.live_end_title)).setText(getIntent().getStringExtra("title"));
        // Close simply finishes, returning to whatever screen lies below.
        findViewById(R.id.live_end_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
