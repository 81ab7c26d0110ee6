package com.veldania.souyue;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.veldania.juli.manager.ImageManager;
import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.model.MySelfInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import live.ui.ImMessageNotifier;
import login.UserSession;
import standin.StandInServer;

/** Starts the stand-in server for each test and clears the state the app keeps in statics. */
public abstract class ServerTestBase {
    protected StandInServer server;

    @Before
    public void startServer() {
        // Other code reads the server address from this property, and stopServer clears it, so no
        // test sees another test's URL.
        server = StandInServer.start(0);
        System.setProperty("souyue.server", server.getUrl());
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        System.clearProperty("souyue.server");
        ImageLoader.getInstance().destroy();
        // the ad SDK's Volley ImageLoader: a batch it posted dies with the test's looper queue
        java.lang.reflect.Field adImages = ImageManager.class.getDeclaredField("instance");
        adImages.setAccessible(true);
        // Clearing the static instance makes the next test build a fresh one instead of reusing
        // one tied to a finished looper.
        adImages.set(null, null);
        // The logout result is ignored; only the cleared state matters to the next test.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
        ImMessageNotifier.getInstance().deleteObservers(); // room sessions of screens left open
        // These statics keep this test's user; resetting them keeps the next test from starting
        // signed in.
        LiveSdk.setIsTLSLoginSuccess(RuntimeEnvironment.getApplication(), false);
        MySelfInfo.getInstance().setNickname("");
        MySelfInfo.getInstance().setAvatar("");
        UserSession.logout();
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses wall time because idle() does not move the system clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            idle();
            // The sleep gives background threads, such as network calls, time to post their
            // results.
            Thread.sleep(10);
        }
    }
}
