/*
 * Robolectric tests drive the ad SDK against the server from ServerTestBase; before each test the
 * SDK and then AdReporter are initialized, and the shared reporter is used. Reports, flushes,
 * image loads and downloads finish asynchronously. The tests therefore poll with waitFor, then
 * check what the server received, what Prefs keeps under uploads and cache, and what Robolectric's
 * shadows recorded. Singletons are reset by reflection where a test needs a fresh one.
 */
package adreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.veldania.juli.advert.BannerView;
import com.veldania.juli.manager.ImageManager;
import com.veldania.souyue.R;
import com.veldania.souyue.ServerTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import advert.AdvertFactory;
import advert.SdkInitializer;
import apkdownload.ApkDownloader;
import app.util.Prefs;
import config.AppConfig;
import constant.EventUrls;
import model.AdvertBean;
import model.MonitorItem;
import model.ReportParams;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdReporterTest extends ServerTestBase {
    private Application app;
    private AdReporter reporter;

    /**
     * Runs before each test so AdReporter is always initialized after SdkInitializer; getInstance
     * before init throws, as the first test shows.
     */
    @Before
    public void initAgainstServer() {
        app = RuntimeEnvironment.getApplication();
        SdkInitializer.init(app, app.getString(R.string.ad_sdk_id), app.getString(R.string.ad_sdk_secret));
        AdReporter.init(app);
        reporter = AdReporter.getInstance();
    }

    /**
     * Builds an ad from lenient JSON: for id 2 it has appId 2, userId u2 and transId t2, which the
     * report assertions look for, and imageUrl stays null.
     */
    private static AdvertBean ad(String id) {
        return new Gson().fromJson("{appId:'" + id + "',userId:'u" + id + "',transId:'t" + id + "'}", AdvertBean.class);
    }

    /**
     * Nulls the class's private static field named instance so the next getInstance finds none; a
     * class without that field makes this throw.
     */
    private static void clearInstance(Class<?> type) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void initPointsTheSdkAtTheServerAndReleaseClearsIt() throws Exception {
        // Init aims the event URLs at the server, so show reports go to its /ad/adshow.
        assertEquals(server.getUrl() + "/ad/adshow", EventUrls.showUrl);
        assertEquals("souyue", AppConfig.sdkId);
        assertTrue(AdvertFactory.createAdManager(app) != null && AdvertFactory.createBannerView(app) instanceof BannerView);
        SdkInitializer.release();
        assertTrue(AppConfig.context == null && AppConfig.sdkId == null && AppConfig.secret == null);
        // With the reporter's instance also cleared, getInstance without a new init must fail with
        // exactly this message.
        clearInstance(AdReporter.class);
        try {
            AdReporter.getInstance();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("ConnectUrl Not initialized", e.getMessage());
        }
    }

    @Test
    public void eachReportReachesItsEventUrlSigned() throws Exception {
        // A second StandInServer plays the click monitor, so its requests are counted apart from
        // the main server's.
        final StandInServer monitor = StandInServer.start(0);
        try {
            MonitorItem click = new MonitorItem("adclick");
            click.setUrl(monitor.getUrl() + "/ad/adclick");
            // With an adclick monitor set, the click goes only to the monitor's URL: the main
            // server ends with four reports and the monitor with one.
            reporter.monitors = Collections.singletonList(click);
            reporter.reportShow(ad("1"), 1);
            reporter.reportClick(ad("2"), 0);
            reporter.reportDownload(ad("2"), 1);
            reporter.reportOpenApp();
            reporter.reportCloseApp();
            waitFor(() -> server.getAdBackend().getReceived().size() == 4
                    && monitor.getAdBackend().getReceived().size() == 1);
            Map<String, String> clicked = monitor.getAdBackend().getReceived().get(0);
            // The click keeps ad 2's ids and the format argument 0 as text.
            assertEquals(Arrays.asList("adclick", "2", "u2", "t2", "0"), Arrays.asList(clicked.get("event"),
                    clicked.get("ad_app_id"), clicked.get("ad_user_id"), clicked.get("trans_id"), clicked.get("ad_format")));
        } finally {
            monitor.stop();
        }
        // Arrival order isn't fixed, so reports are keyed by event; four reports with four
        // distinct keys mean each event came once.
        Map<String, Map<String, String>> byEvent = new HashMap<>();
        for (Map<String, String> report : server.getAdBackend().getReceived()) {
            byEvent.put(report.get("event"), report);
        }
        assertEquals(new HashSet<>(Arrays.asList("adshow", "addownload", "openapp", "closeapp")), byEvent.keySet());
        Map<String, String> show = byEvent.get("adshow");
        assertEquals(Arrays.asList("souyue", "Souyue", "1", "t1", "1"), Arrays.asList(show.get("sdk_id"),
                show.get("app_name"), show.get("ad_app_id"), show.get("trans_id"), show.get("ad_format")));
        assertNull(byEvent.get("openapp").get("ad_app_id"));
        assertTrue(Prefs.getUploads(app).isEmpty());
    }

    @Test
    public void errorRepliesAndOfflineReportsAreKeptAndResentAtTheNextStart() throws Exception {
        reporter.reportShow(ad("3"), 1); // not published yet: head code 422
        reporter.reportOpenApp();
        // Ad 3 is refused and kept while openapp is accepted, so the wait ends with one kept
        // report and one received.
        waitFor(() -> Prefs.getUploads(app).size() == 1 && server.getAdBackend().getReceived().size() == 1);
        assertEquals("openapp", server.getAdBackend().getReceived().get(0).get("event"));
        Map.Entry<String, String> kept = Prefs.getUploads(app).entrySet().iterator().next();
        // A kept report is stored under a key ending in _ plus its event, with its parameters as
        // ReportParams JSON.
        assertTrue(kept.getKey(), kept.getKey().endsWith("_adshow"));
        assertEquals("3", new Gson().fromJson(kept.getValue(), ReportParams.class).getAdAppId());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, closeapp is kept without being sent, and an init while offline
        // resends nothing, so two stay kept.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        reporter.reportCloseApp();
        AdReporter.init(app); // a start while offline keeps them
        assertEquals(2, Prefs.getUploads(app).size());
        assertTrue(Prefs.getUploads(app).keySet().toString().contains("_closeapp"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        AdReporter.getInstance().reportFlush(null, 1); // publishes ad 3
        waitFor(() -> server.getAdBackend().getReceived().size() == 2);
        // An init while online clears the kept reports at once and resends both; ad 3 is now
        // published, so both are accepted.
        AdReporter.init(app);
        assertTrue(Prefs.getUploads(app).isEmpty());
        waitFor(() -> server.getAdBackend().getReceived().size() == 4);
        Map<String, Map<String, String>> resent = new HashMap<>();
        for (Map<String, String> report : server.getAdBackend().getReceived().subList(2, 4)) {
            resent.put(report.get("event"), report);
        }
        assertEquals(Arrays.asList("3", "1", "1"), Arrays.asList(resent.get("adshow").get("ad_app_id"),
                resent.get("adshow").get("version"), resent.get("closeapp").get("version")));
        // After idling the store is still empty, so neither resend was refused and kept again.
        idle();
        assertTrue(Prefs.getUploads(app).isEmpty());
    }

    /** Whether the image is in ImageManager's caches; a probe never loads it itself. */
    private boolean imageCached(String url) {
        // A bitmap present right after the call can only come from a cache hit, since cancelling
        // stops any network fetch.
        ImageLoader.ImageContainer probe = ImageManager.getInstance().load(url, ImageLoader.getImageListener(new ImageView(app), 0, 0));
        probe.cancelRequest();
        return probe.getBitmap() != null;
    }

    @Test
    public void flushCachesNewAdsDropsExpiredOnesOrHandsThemToTheListener() throws Exception {
        // Ad 1 is seeded so its expiry shows: the format 1 flush leaves keys 2 and 3 and drops 1.
        Prefs.putCache("1", "{}", app);
        reporter.reportFlush(null, 1); // publishes ad 3, expires ad 1
        waitFor(() -> Prefs.getCache(app).keySet().equals(new HashSet<>(Arrays.asList("2", "3"))));
        final String image = server.getUrl() + "/ad/image/3.png";
        assertEquals(image, new Gson().fromJson(Prefs.getCache(app).get("3"), AdvertBean.class).getImageUrl());
        // Format 1 also fetches the cached ad's image; the main looper runs in 100 ms steps until
        // the probe finds it.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return imageCached(image);
        });

        final List<AdvertBean> handed = new ArrayList<>();
        // With a listener set, a format 0 flush hands ads 3 and 4 to it and leaves the cache as it
        // was: 4 is not added and 2 is not removed.
        reporter.setListener(list -> handed.addAll(list));
        reporter.reportFlush(null, 0); // publishes ad 4, expires ad 2
        waitFor(() -> !handed.isEmpty());
        assertEquals(Arrays.asList("3", "4"), Arrays.asList(handed.get(0).getAppId(), handed.get(1).getAppId()));
        assertEquals(new HashSet<>(Arrays.asList("2", "3")), Prefs.getCache(app).keySet());
    }

    @Test
    public void adImagesLoadWhenTheDiskCacheCannotOpen() throws Exception {
        // A plain file where the image cache folder goes stops the disk cache from opening; the
        // image must still reach the view.
        assertTrue(new File(app.getCacheDir(), "ad_images").createNewFile()); // a file where its folder goes
        final ImageView view = new ImageView(app);
        ImageManager.getInstance().load(server.getUrl() + "/ad/image/1.png", ImageLoader.getImageListener(view, 0, 0));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() != null;
        });
    }

    @Test
    public void apkDownloadIsQueuedNamedFromItsUrlOrToastsWithoutStorage() throws Exception {
        // Drops the downloader singleton so getInstance builds one on this test's app.
        clearInstance(ApkDownloader.class);
        String url = server.getUrl() + "/ad/app/Souyue Demo.apk";
        // With storage removed, download only shows the toast and queues nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ApkDownloader.getInstance(app).download(url);
        assertEquals("存储卡不存在！", ShadowToast.getTextOfLatestToast());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(0, downloads.getRequestCount());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApkDownloader.getInstance(app).download(url);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        // The space is percent-encoded in the request URI, while the title and destination keep
        // the plain file name from the URL.
        assertEquals(server.getUrl() + "/ad/app/Souyue%20Demo.apk", request.getUri().toString());
        assertEquals("Souyue Demo.apk", request.getTitle().toString());
        assertEquals("Souyue Demo.apk", request.getDestination().getLastPathSegment());
        // Queuing also records a load time under key 0.
        assertTrue(Prefs.getLoadTime("0", app).length() > 0);
        ApkDownloader.getInstance(app).download(server.getUrl() + "/ad/app/demo.apk?ch=5&v=2");
        assertEquals(server.getUrl() + "/ad/app/demo.apk?ch=5&v=2", shadowOf(downloads.getRequest(1)).getUri().toString());
    }
}
