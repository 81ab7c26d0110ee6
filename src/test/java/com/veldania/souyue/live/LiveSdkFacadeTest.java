/*
 * Checks the live SDK's entry facade under Robolectric. Application startup must already have run
 * initSdk, which sets cookie acceptance, the version name and the image loader. Each open call
 * starts its list screen and copies the logged-in UserSession user into MySelfInfo. With the init
 * flag cleared or the share callback null, an open call throws a NullPointerException and starts
 * nothing. The static flag and callback this test changes are put back in finally blocks, so later
 * tests see a ready SDK.
 */
package com.veldania.souyue.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldania.souyue.ServerTestBase;
import com.veldania.souyue.live.activity.CommunityListActivity;
import com.veldania.souyue.live.activity.LiveNewListActivity;
import com.veldania.souyue.live.model.MySelfInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import login.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LiveSdkFacadeTest extends ServerTestBase {

    @Test
    public void initSdkPreparesTheSdkAndOpenCallsStartScreensForTheCurrentUser() {
        Application app = RuntimeEnvironment.getApplication();
        // the Application ran initSdk
        assertTrue(LiveSdk.sdkInitialized);
        assertTrue(CookieManager.getInstance().acceptCookie());
        assertEquals(app.getString(R.string.souyue_sdk_VersionName), LiveSdk.getVersionName());
        assertTrue(ImageLoader.getInstance().isInited());

        // This facade user differs from the session user logged in next, so the asserts below show
        // that the open call takes the session user and overrides it.
        LiveSdkFacade.setUserInfo("1", "Old", "old.png");
        UserSession.login("20001", "Tester", "http://127.0.0.1/t.png");
        LiveSdkFacade.getInstance().openLiveList(app);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveNewListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20001", MySelfInfo.getInstance().getId());
        assertEquals("Tester", MySelfInfo.getInstance().getNickname());
        assertEquals("http://127.0.0.1/t.png", MySelfInfo.getInstance().getAvatar());

        // A second login before the next open call must replace the MySelfInfo fields again. The
        // copy therefore happens on each open call, not once.
        UserSession.login("20002", "Other", "");
        LiveSdkFacade.getInstance().openCommunityList(app, "music", "Music");
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(CommunityListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("music", next.getStringExtra("srpId"));
        assertEquals("Music", next.getStringExtra("srpTitle"));
        assertEquals("20002", MySelfInfo.getInstance().getId());
        assertEquals("Other", MySelfInfo.getInstance().getNickname());
    }

    @Test
    public void openCallsThrowBeforeInitSdkOrWithoutShareCallBack() {
        Application app = RuntimeEnvironment.getApplication();
        LiveSdkFacade facade = LiveSdkFacade.getInstance();
        // Saved so the finally block can restore it, because ServerTestBase's teardown does not
        // reset the share callback.
        LiveSdkFacade.ShareCallBack callBack = facade.getShareCallBack();
        LiveSdk.sdkInitialized = false;
        try {
            facade.openLiveList(app);
            fail("opened before initSdk");
        } catch (NullPointerException e) {
            assertEquals("sdk 尚未初始化", e.getMessage());
        } finally {
            LiveSdk.sdkInitialized = true;
        }
        facade.setShareCallBack(null);
        try {
            facade.openCommunityList(app, "music", "Music");
            fail("opened without a share callback");
        } catch (NullPointerException e) {
            // Both preconditions fail with the same exception and message, so only the setup tells
            // which one was hit.
            assertEquals("sdk 尚未初始化", e.getMessage());
        } finally {
            facade.setShareCallBack(callBack);
        }
        // A null next intent shows that neither rejected call started a screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
