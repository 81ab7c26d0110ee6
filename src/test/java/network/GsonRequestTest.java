/*
 * Tests that GsonRequest turns a JSON reply into an object when its head code is 200, into
 * adresponse.ServerError carrying the head message for other codes, and into ParseError for broken
 * JSON. ErrorMessages is checked for mapping each kind of error, real or built by hand, to the
 * server's text or to a string resource. A further test loads an image through ImageHelper over
 * HTTP from the test server, then again from memory, and round-trips a bitmap through a
 * DiskImageCache.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.veldania.souyue.R;
import com.veldania.souyue.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;

import adresponse.ServerError;
import app.util.ErrorMessages;
import app.util.ImageHelper;
import imagecache.DiskImageCache;
import model.AdResponse;
import model.ErrorResponse;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest extends ServerTestBase {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Calls parseNetworkResponse directly on a hand-made 200 response with a JSON UTF-8 content
     * type, so no network or queue is involved.
     */
    private static Response<AdResponse> parse(String body) {
        return new GsonRequest.Builder<AdResponse>(Request.Method.GET, "http://127.0.0.1/", AdResponse.class,
                null, null, null).build().parseNetworkResponse(new NetworkResponse(200,
                body.getBytes(StandardCharsets.UTF_8), Collections.singletonMap("Content-Type", "application/json; charset=utf-8"), false));
    }

    /**
     * Sends a request through the app's RequestQueue, ignores any reply and waits for the error;
     * it is only used where an error is expected.
     */
    private VolleyError fetch(String url) throws Exception {
        final VolleyError[] got = new VolleyError[1];
        RequestQueue.getInstance().add(url, ErrorResponse.class, reply -> { }, error -> got[0] = error);
        waitFor(() -> got[0] != null);
        return got[0];
    }

    @Test
    public void replyHeadGivesObjectServerErrorOrParseError() {
        Response<AdResponse> ok = parse("{head:{code:200,message:'ok'},data:{expiredIds:[1],flushAds:[{appId:'2'}]}}");
        assertEquals("2", ok.result.getData().getFlushAds().get(0).getAppId());
        assertEquals(1, (int) ok.result.getData().getExpiredIds().get(0));

        // A non-200 head code gives the app's own ServerError, and its message is the head
        // message.
        VolleyError refused = parse("{head:{code:422,message:'unknown ad: 9'}}").error;
        assertTrue(refused instanceof ServerError);
        assertEquals("unknown ad: 9", ErrorMessages.getErrorMessage(refused, app));

        // The JSON is cut off after the code, so parsing fails and the error maps to
        // R.string.json_error.
        VolleyError broken = parse("{head:{code:200").error;
        assertTrue(broken instanceof ParseError);
        assertEquals(app.getString(R.string.json_error), ErrorMessages.getErrorMessage(broken, app));
    }

    @Test
    public void errorMessagesGiveTheServerBodyOrTheirResourceText() throws Exception {
        // The test server's error bodies come back as the messages.
        assertEquals("no such path: /ad/nothing", ErrorMessages.getErrorMessage(fetch(server.getUrl() + "/ad/nothing"), app));
        assertEquals("unsigned request", ErrorMessages.getErrorMessage(fetch(server.getUrl() + "/ad/adshow?sdk_id=souyue"), app));
        // Port 9 on the loopback has nothing expected to answer, so the connection fails and maps
        // to R.string.no_internet.
        assertEquals(app.getString(R.string.no_internet), ErrorMessages.getErrorMessage(fetch("http://127.0.0.1:9/ad/adshow"), app));
        assertEquals(app.getString(R.string.request_time_out), ErrorMessages.getErrorMessage(new TimeoutError(), app));
        // Volley's own ServerError is named in full because adresponse.ServerError is imported;
        // with a 500 response it maps to generic_server_down, and without a response it maps to
        // generic_error, as does any non-Volley exception.
        assertEquals(app.getString(R.string.generic_server_down), ErrorMessages.getErrorMessage(new com.android.volley.ServerError(
                new NetworkResponse(500, new byte[0], Collections.<String, String>emptyMap(), false)), app));
        assertEquals(app.getString(R.string.generic_error), ErrorMessages.getErrorMessage(new com.android.volley.ServerError(), app));
        assertEquals(app.getString(R.string.generic_error), ErrorMessages.getErrorMessage(new IllegalStateException(), app));
    }

    @Test
    public void imageLoadsOverHttpOnceThenFromTheCaches() throws Exception {
        final String url = server.getUrl() + "/ad/image/1.png";
        final ImageView first = new ImageView(app);
        ImageHelper.loadImage(url, first, 0);
        waitFor(() -> {
            // Runs the main looper for 100 ms on each poll so the posted decode result reaches the
            // ImageView.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return first.getDrawable() != null;
        });
        Bitmap loaded = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(16, loaded.getWidth());
        ImageView second = new ImageView(app);
        ImageHelper.loadImage(url, second, 0); // answered at once, no looper run
        assertEquals(loaded, ((BitmapDrawable) second.getDrawable()).getBitmap());

        // A separate cache directory capped at 1 << 20 = 1048576, storing PNG at quality 100; the
        // bitmap read back must keep its 16-pixel height.
        DiskImageCache disk = new DiskImageCache(app, "disk_check", 1 << 20, Bitmap.CompressFormat.PNG, 100);
        disk.putBitmap(url, loaded);
        assertEquals(16, disk.getBitmap(url).getHeight());
    }
}
