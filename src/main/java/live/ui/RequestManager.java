package live.ui;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.utils.NetworkUtils;
import com.veldania.souyue.live.utils.ShareUtils;

/**
 * Sends live requests with Volley to the configured server (ShareUtils.getServerUrl). Volley
 * answers on the main thread, where the request parses the reply and calls its listener.
 */
public final class RequestManager {
    private static RequestManager instance;
    private RequestQueue queue;
    private Context queueContext;

    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    public void sendRequest(Context context, final BaseRequest request) {
        // One queue per Application (a new one, e.g. in the next test, gets a fresh queue).
        Context app = context.getApplicationContext();
        // A new queue is made when the Application changes; the old one is stopped so its threads
        // end.
        if (queue == null || app != queueContext) {
            if (queue != null) {
                queue.stop();
            }
            queueContext = app;
            queue = Volley.newRequestQueue(app);
        }
        // Every request is a GET on the request's URL under the configured server.
        StringRequest http = new StringRequest(Request.Method.GET, request.getUrl(ShareUtils.getServerUrl(context)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String body) {
                        request.deliver(body);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Gives -1 when no HTTP response came back, for example on timeout or no
                        // network.
                        request.fail(error.networkResponse != null ? error.networkResponse.statusCode : -1);
                    }
                });
        // Not cached, so every follow or user-info call reaches the server.
        http.setShouldCache(false);
        // Follow, start and stop change server state: never send one twice.
        http.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
        queue.add(http);
    }
}
