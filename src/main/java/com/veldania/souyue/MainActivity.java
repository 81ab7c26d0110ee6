/*
 * Launcher screen of the host app, showing the live tab fragment inside main_content.
 */
package com.veldania.souyue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.veldania.souyue.fragment.HomeNewLiveFragment;

/**
 * 宿主应用的启动页，显示直播tab
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Adds the fragment only on first creation. After recreation the fragment manager restores
        // the "live" fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, new HomeNewLiveFragment(), "live").commit();
        }
    }
}
