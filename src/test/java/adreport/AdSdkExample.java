/*
 * Walks through the SDK once against the server and appends each outcome to a text report printed
 * at the end. The steps are init, the five report kinds, a refused report kept for later, both
 * flush formats, an image load, an APK download, an error reply's text, and release. Each step
 * waits on state it can observe, such as server counts, Prefs entries, the view's drawable or the
 * out buffer, because the calls complete asynchronously.
 */
package adreport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.veldania.souyue.R;
import com.veldania.souyue.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Map;

import advert.SdkInitializer;
import apkdownload.ApkDownloader;
import app.util.ErrorMessages;
import app.util.ImageHelper;
import app.util.Prefs;
import config.AppConfig;
import constant.EventUrls;
import model.AdvertBean;
import model.ErrorResponse;
import network.RequestQueue;

/**
 * Runs each call of the ad SDK against the stand-in server and prints what came back. Run with
 * mvn -B -q test -Dtest=AdSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AdSdkExample extends ServerTestBase {

    @Test
    public void run() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final StringBuilder out = new StringBuilder("== ad SDK (server " + server.getUrl() + ") ==\n");
        SdkInitializer.init(app, app.getString(R.string.ad_sdk_id), app.getString(R.string.ad_sdk_secret));
        AdReporter.init(app);
        out.append("init: sdk ").append(AppConfig.sdkId).append(", show events go to ").append(EventUrls.showUrl).append('\n');

        AdReporter reporter = AdReporter.getInstance();
        // No monitor is set, so all five reports for this ad reach the main server.
        AdvertBean ad = new Gson().fromJson("{appId:'1',userId:'advertiser-1',transId:'t-1'}", AdvertBean.class);
        reporter.reportShow(ad, 1);
        reporter.reportClick(ad, 1);
        reporter.reportDownload(ad, 1);
        reporter.reportOpenApp();
        reporter.reportCloseApp();
        waitFor(() -> server.getAdBackend().getReceived().size() == 5);
        for (Map<String, String> report : server.getAdBackend().getReceived()) {
            out.append("server received: ").append(report.get("event")).append(" ad=").append(report.get("ad_app_id"))
                    .append(" sdk=").append(report.get("sdk_id")).append('\n');
        }
        // Ad 42 carries no other fields and is refused, so its show report lands in Prefs uploads.
        reporter.reportShow(new Gson().fromJson("{appId:'42'}", AdvertBean.class), 1);
        waitFor(() -> !Prefs.getUploads(app).isEmpty());
        out.append("refused report kept for later: ").append(Prefs.getUploads(app).keySet()).append('\n');

        // Format 1 caches the flushed ads; the wait ends once ad 3 is in the cache.
        reporter.reportFlush(null, 1);
        waitFor(() -> Prefs.getCache(app).containsKey("3"));
        out.append("flush (format 1) cached ads: ").append(Prefs.getCache(app).keySet()).append('\n');
        // The listener writes straight into out, so the wait below can poll out for its first
        // line; index 0 holds the header, so a match is always above 0.
        reporter.setListener(list -> {
            // Entries are read as Object here and cast to AdvertBean.
            for (Object flushed : list) {
                out.append("flush (format 0) handed ad ").append(((AdvertBean) flushed).getAppId())
                        .append(" image ").append(((AdvertBean) flushed).getImageUrl()).append('\n');
            }
        });
        reporter.reportFlush(null, 0);
        waitFor(() -> out.indexOf("format 0") > 0);

        // loadImage draws into the view; the main looper is stepped 100 ms at a time until a
        // drawable appears, and then its bitmap width is printed.
        final ImageView view = new ImageView(app);
        ImageHelper.loadImage(server.getUrl() + "/ad/image/4.png", view, 0);
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() != null;
        });
        out.append("image loaded: ").append(((BitmapDrawable) view.getDrawable()).getBitmap().getWidth()).append("px wide\n");

        // Storage must read as mounted, or the download only toasts and queues nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ApkDownloader.getInstance(app).download(server.getUrl() + "/ad/app/Souyue Demo.apk");
        // The queued request is read from the DownloadManager shadow.
        ShadowDownloadManager.ShadowRequest download = shadowOf(shadowOf(
                (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0));
        out.append("APK download queued: ").append(download.getTitle()).append(" from ").append(download.getUri()).append('\n');

        // A one-element array lets the lambda hand back the text.
        final String[] error = new String[1];
        // A GET to the show URL with only sdk_id and no sign; the error listener fires, and
        // ErrorMessages turns the Volley error into the printed text.
        RequestQueue.getInstance().add(server.getUrl() + "/ad/adshow?sdk_id=souyue", ErrorResponse.class, reply -> { },
                e -> error[0] = ErrorMessages.getErrorMessage(e, app));
        waitFor(() -> error[0] != null);
        out.append("unsigned request, error text: ").append(error[0]).append('\n');

        // After release AppConfig.sdkId is null, so the last line prints null.
        SdkInitializer.release();
        out.append("released: sdk ").append(AppConfig.sdkId);
        System.out.println(out);
    }
}
