package network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import config.AppConfig;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * The ad SDK's Volley queue (GET GsonRequests and the image loads), started on first use.
 */
public final class RequestQueue extends com.android.volley.RequestQueue {
	/**
	 * Created lazily under the synchronized getInstance, so concurrent first calls share one
	 * queue.
	 */
	private static RequestQueue instance;

	private RequestQueue(Context context) {
		// Cached responses live under the app cache dir in ad_volley, apart from any other Volley
		// cache.
		super(new DiskBasedCache(new File(context.getCacheDir(), "ad_volley")),
				new BasicNetwork(new HurlStack()));
	}

	public static synchronized RequestQueue getInstance() {
		if (instance == null) {
			// AppConfig.context must be set before the first call; later changes to it, release
			// included, do not rebuild the queue.
			instance = new RequestQueue(AppConfig.context);
			// Started here, so callers can add requests at once.
			instance.start();
		}
		return instance;
	}

	public <T> Request<T> add(String url, Class<T> clazz, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		// Always a GET with no body.
		return add(new GsonRequest.Builder<T>(Request.Method.GET, url, clazz, null, listener,
				errorListener).build());
	}

	/** Lower-case hex MD5 of the UTF-8 text: the disk cache key and the report sign. */
	public static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			// BigInteger(1, ...) reads the digest as positive; %032x pads leading zeros, so the
			// result is always 32 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// The platform always supports MD5 and UTF-8, so this only wraps an unexpected
			// failure.
			throw new IllegalStateException(e);
		}
	}
}
