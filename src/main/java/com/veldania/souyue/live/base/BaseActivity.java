/*
 * onCreate stores the activity itself in context for subclasses to use; it is null until onCreate
 * has run.
 */
package com.veldania.souyue.live.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 直播页面的基类，持有当前页面的context
 */
public class BaseActivity extends FragmentActivity {

    protected BaseActivity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }
}
