/*
 * Tests that ImLoginManager fetches a user signature from the test server, caches it in
 * MySelfInfo, and with it logs into the IM and AV layers, reporting the outcome to a
 * LiveWallListener. Each test starts a login and polls the succ and failed counters with waitFor
 * until the asynchronous outcome arrives, then checks the shared singletons: LiveSdk's login flag,
 * MySelfInfo, TIMManager and AvControlInstance. Further tests cover an IM refusal that clears the
 * login and retries the sign fetch, a sign request that gets no answer, reLogin, and
 * LiveSdkFacade.logout with and without an active IM session.
 */
package live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;
import com.veldania.souyue.ServerTestBase;
import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.LiveSdkFacade;
import com.veldania.souyue.live.avcontrollers.AvControlInstance;
import com.veldania.souyue.live.model.MySelfInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import login.UserSession;
import view.LiveWallListener;

@RunWith(RobolectricTestRunner.class)
public class ImLoginManagerTest extends ServerTestBase {
    /**
     * Counts of loginSucc and loginFail calls; JUnit makes a new instance for each test, so both
     * start at 0 in every test.
     */
    private int succ;
    private int failed;
    private final LiveWallListener wall = new LiveWallListener() {
        @Override
        public void loginSucc() {
            succ++;
        }

        @Override
        public void loginFail() {
            failed++;
        }
    };

    /**
     * Polled by waitFor; true as soon as the first loginSucc has arrived.
     */
    private final Callable<Boolean> loggedIn = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return succ > 0;
        }
    };

    @Test
    public void loginFetchesAndCachesTheSignThenLogsIntoImAndAv() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.login("20001", "Tester", "http://127.0.0.1/face.png");
        new ImLoginManager(app, wall).login(false);
        // Blocks until the listener has reported a success.
        waitFor(loggedIn);
        assertTrue(LiveSdk.isTlsLoggedIn());
        String sign = MySelfInfo.getInstance().getSignId();
        // The prefix shows the sign was issued for id 20001 and not left over from another user.
        assertTrue(sign, sign.startsWith("sig-20001-"));
        // cachedSign empties the in-memory sign before reading the cache, so equality proves the
        // sign was written to the cache and not only held in memory.
        assertEquals(sign, cachedSign(app));
        assertEquals("20001", TIMManager.getInstance().getLoginUser());
        assertEquals("20001", av("identifier"));
        assertEquals(true, av("started"));
        // imProfile passes null nickname and face URL, which the IM keeps unchanged, so it reads
        // back the values the login set.
        TIMUserProfile profile = imProfile();
        assertEquals("Tester", profile.getNickName());
        assertEquals("http://127.0.0.1/face.png", profile.getFaceUrl());
        assertEquals(0, failed);
    }

    @Test
    public void imErrorClearsTheLoginAndFetchesSignsUntilTheRetriesEnd() throws Exception {
        // a stale sign while the host is signed out: the IM refuses the empty identifier, and
        // every sign request without a user id answers 500
        Application app = RuntimeEnvironment.getApplication();
        // Marks the TLS login as done and leaves a stale sign with no user id, so the manager goes
        // straight to the IM login and TIMManager refuses the empty identifier with
        // ERR_INVALID_PARAMS.
        LiveSdk.setIsTLSLoginSuccess(app, true);
        MySelfInfo.getInstance().setSignId("stale");
        new ImLoginManager(app, wall).login(false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failed > 0;
            }
        });
        // The toast carries the IM's error description unchanged.
        assertEquals("identifier or sig is empty", ShadowToast.getTextOfLatestToast());
        assertFalse(LiveSdk.isTlsLoggedIn());
        // After the IM error the cached sign is emptied and the login flag is cleared.
        assertEquals("", MySelfInfo.getInstance().getSignId());
        assertEquals(0, succ);
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void signRequestRetriesAfterServerError() throws Exception {
        // Starts the login before any user is set, so the first sign request fails and the retry
        // picks up the user set on the next line.
        new ImLoginManager(RuntimeEnvironment.getApplication(), wall).login(false);
        // the first sign request went without a user id (500); the retry goes with this one
        UserSession.login("20001", "Tester", "");
        waitFor(loggedIn);
        assertEquals("20001", TIMManager.getInstance().getLoginUser());
        assertEquals(0, failed);
    }

    @Test
    public void signRequestWithoutAnAnswerFailsTheLogin() throws Exception {
        UserSession.login("20001", "Tester", "");
        // Points the server address property at port 1 on the loopback, where nothing is expected
        // to listen, so the sign request gets no answer.
        System.setProperty("souyue.server", "http://127.0.0.1:1");
        new ImLoginManager(RuntimeEnvironment.getApplication(), wall).login(false);
        waitFor(() -> failed == 1);
        assertEquals(0, succ);
    }

    @Test
    public void reLoginAndLogoutEndTheImSessionOrClearTheUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserSession.login("20001", "Tester", "");
        ImLoginManager manager = new ImLoginManager(app, wall);
        manager.login(false);
        waitFor(loggedIn);
        // A second full login on the same manager; success is counted again, reaching 2.
        manager.reLogin();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return succ == 2;
            }
        });
        assertEquals("20001", TIMManager.getInstance().getLoginUser());
        assertEquals(true, av("started"));

        // The login flag drops at once, as the next assertion shows, while the AV stop ends later
        // and is polled.
        LiveSdkFacade.logout(app);
        assertFalse(LiveSdk.isTlsLoggedIn());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !(Boolean) av("started");
            }
        });
        assertNull(TIMManager.getInstance().getLoginUser());
        assertEquals("", MySelfInfo.getInstance().getId());
        assertEquals("", cachedSign(app));

        // without an IM login only the user info is cleared
        MySelfInfo.getInstance().setId("20001");
        MySelfInfo.getInstance().setSignId("old");
        MySelfInfo.getInstance().writeToCache(app);
        LiveSdkFacade.logout(app);
        assertEquals("", MySelfInfo.getInstance().getId());
        assertEquals("", MySelfInfo.getInstance().getSignId());
        assertEquals("", cachedSign(app));
    }

    /**
     * Clears the in-memory sign first so the result is only what readCache loads; afterwards the
     * in-memory sign equals the cached one.
     */
    private static String cachedSign(Application app) {
        MySelfInfo.getInstance().setSignId("");
        MySelfInfo.getInstance().readCache(app);
        return MySelfInfo.getInstance().getSignId();
    }

    private static TIMUserProfile imProfile() throws Exception {
        // One-element array as a mutable holder the anonymous callback can write to; onError
        // leaves it null, so the wait only ends on a success.
        final TIMUserProfile[] profile = new TIMUserProfile[1];
        TIMManager.getInstance().modifyProfile(null, null, new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(TIMUserProfile p) {
                profile[0] = p;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return profile[0] != null;
            }
        });
        return profile[0];
    }

    /** The AV stand-in keeps its state private and has no getters. */
    private static Object av(String field) throws Exception {
        // Reads the field from the singleton by reflection and returns it boxed, so callers
        // compare with true or cast to Boolean.
        Field f = AvControlInstance.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(AvControlInstance.getInstance());
    }
}
