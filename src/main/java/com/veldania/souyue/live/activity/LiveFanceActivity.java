/*
 * Shows fans and follows as two pager tabs, reusing the live list layout: its first radio button
 * is relabelled fans and its second follows. ViewPager and RadioGroup are kept in step both ways,
 * since a page change checks the matching button and a checked button moves the pager. The
 * starting tab comes from the "tab" extra, and LiveTabController supplies the pages.
 */
package com.veldania.souyue.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.base.BaseActivity;

import live.ui.LiveTabController;

/**
 * The current user's fans and follows as two tabs (LiveTabController's pages); opens on the
 * follows tab when asked for "follow". The lists are loaded for MySelfInfo's id.
 */
public class LiveFanceActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener {
    private ViewPager viewPager;
    private RadioGroup tabGroup;

    public static void invoke(Context ctx, String userId) {
        // No tab extra is put, so the screen opens on the fans tab through getIntExtra's default
        // 0.
        TitledActivity.start(ctx, new Intent(ctx, LiveFanceActivity.class));
    }

    public static void invoke(Context ctx, String userId, String nickName, String userImage, String type) {
        // Type "follow" maps to tab 1, and anything else, null included, to 0.
        TitledActivity.start(ctx, new Intent(ctx, LiveFanceActivity.class).putExtra("tab", "follow".equals(type) ? 1 : 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_new_livelist);
        findViewById(R.id.goBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((RadioButton) findViewById(R.id.live_new_tab)).setText(R.string.live_fance_fans);
        ((RadioButton) findViewById(R.id.live_review_tab)).setText(R.string.live_fance_follows);
        tabGroup = (RadioGroup) findViewById(R.id.live_group);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter must be set before setCurrentItem, or the requested tab has no page to move
        // to.
        viewPager.setAdapter(new LiveTabController(context).createAdapter());
        viewPager.setOnPageChangeListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        // The starting page is chosen first and onPageSelected is then called directly, so the
        // right button is checked even when the pager fires no change for page 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("tab", 0));
        onPageSelected(viewPager.getCurrentItem());
    }

    @Override
    public void onPageSelected(int position) {
        // Checking fires onCheckedChanged, which sets the pager to the page it already shows, so
        // the pair settles after one round.
        tabGroup.check(position == 0 ? R.id.live_new_tab : R.id.live_review_tab);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any id other than the first tab's maps to page 1.
        viewPager.setCurrentItem(checkedId == R.id.live_new_tab ? 0 : 1);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
