/*
 * Volley request that decodes a JSON reply into a given class with Gson after checking the reply's
 * head object. Requests are made through Builder, whose full-argument constructor fixes the method
 * to GET and leaves the headers null. parseNetworkResponse succeeds only when head.code is 200;
 * otherwise it yields a ServerError carrying the head. Malformed JSON becomes a ParseError.
 */
package network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import adresponse.ServerError;

import app.util.Logger;

import model.ResponseHead;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public final class GsonRequest<T> extends Request<T> {
	private final Gson gson = new Gson();
	private final Class<T> clazz;
	private final Map<String, String> headers;

	private final Response.Listener<T> listener;

	/**
	 * Make a request and return a parsed object from JSON.
	 * 
	 * @param url
	 *            URL of the request to make
	 * @param clazz
	 *            Relevant class object, for Gson's reflection
	 * @param headers
	 *            Map of request headers
	 */
	private GsonRequest(int method, String url, Class<T> clazz,
			Map<String, String> headers, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		this.clazz = clazz;
		this.headers = headers;
		this.listener = listener;
	}

	/**
	 * 根据Builder创建请求
	 */
	private GsonRequest(final Builder<T> builder) {
		// Builder values pass through unchanged, so GET and null headers come from the Builder
		// constructor.
		this(builder.method, builder.url, builder.clazz, builder.headers,
				builder.listener, builder.errorListener);
	}
	public static final class Builder<T> {
		private int method;
		private String url;
		private Map<String, String> headers;
		private Class<T> clazz;
		private Response.Listener<T> listener;
		private Response.ErrorListener errorListener;

		/**
		 * Looks up a resource id by name and type in the app's own package;
		 * Resources.getIdentifier gives 0 when there is no match.
		 */
		public static int getResourceId(final Context context,
				final String defType, final String resName) {
			return context.getResources().getIdentifier(resName, defType,
					context.getPackageName());
		}

		// method 和 headers 参数不生效，始终为GET请求、无headers
		public Builder(int method, String url, Class<T> clazz,
				Map<String, String> headers, Response.Listener<T> listener,
				Response.ErrorListener errorListener) {
			super();
			this.method = Method.GET;
			this.url = url;
			this.headers = null;
			this.clazz = clazz;
			this.listener = listener;
			this.errorListener = errorListener;
		}

		/**
		 * Leaves every field at null or 0, so build then gives a request with no URL or listener.
		 */
		public Builder() {
		}

		public GsonRequest<T> build() {
			return new GsonRequest<T>(this);
		}
	}

	@SuppressWarnings("rawtypes")
	@Override
	public final Map<String, String> getHeaders()
			throws AuthFailureError {
		// Always an empty map, so no extra headers are sent.
		return new HashMap();
	}

	@Override
	protected final Map<String, String> getParams()
			throws AuthFailureError {
		// Volley reads getParams only to build a POST or PUT body, so with GET this value is not
		// used.
		return headers;
	}

	@Override
	protected final void deliverResponse(T response) {
		listener.onResponse(response);
	}

	@Override
	protected final Response<T> parseNetworkResponse(
			NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, and Volley falls back to ISO-8859-1
			// when the header has none.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			Logger.d("Gson json data ======>>%s", json);

			// ---parse head
			JsonObject rootobj = new JsonParser().parse(json).getAsJsonObject();
			// Only the "head" object is read here; the full body is decoded later.
			ResponseHead head = gson.fromJson(
					rootobj.getAsJsonObject("head"),
					new TypeToken<ResponseHead>() {
					}.getType());

			// Error precedence: a non-zero errorCode stays as it is; otherwise a non-zero subCode
			// and subMessage become the error code and message; otherwise a non-200 code with an
			// empty message takes subMessage as its error message.
			if (head.getErrorCode() != 0) {
				head.setErrorCode(head.getErrorCode());
				head.setErrorMessage(head.getErrorMessage());
			} else if (head.getSubCode() != 0) {
				head.setErrorCode(head.getSubCode());
				head.setErrorMessage(head.getSubMessage());
			} else if (head.getCode() != HttpsURLConnection.HTTP_OK
					&& TextUtils.isEmpty(head.getMessage())) {

				head.setErrorMessage(head.getSubMessage());
			}
			// Only code decides the outcome, so code 200 with a non-zero subCode still succeeds.
			switch (head.getCode()) {
			case HttpsURLConnection.HTTP_OK:// 200
				// The whole JSON, head included, is decoded into clazz, with cache headers taken
				// from the response.
				return Response.success(
						gson.fromJson(json, clazz),
						HttpHeaderParser.parseCacheHeaders(response));
			default:
				return Response.error(new ServerError(head));
			}
		} catch (UnsupportedEncodingException e) {
			// Both a charset failure and a syntax error are reported to the error listener as
			// ParseError.
			return Response.error(new ParseError(e));
		} catch (JsonSyntaxException e) {
			Logger.e(e);
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected final VolleyError parseNetworkError(
			VolleyError volleyError) {
		// Network errors are logged, then passed on unchanged by the default handling.
		Logger.e(volleyError);
		return super.parseNetworkError(volleyError);
	}

}
