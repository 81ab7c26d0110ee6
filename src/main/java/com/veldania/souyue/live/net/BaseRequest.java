package com.veldania.souyue.live.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A live backend request: a GET on a path under /live/ with its parameters as the query. The
 * server answers with the envelope {"head":{"status":200,"message":"..."},"body":{...}}; the
 * body is parsed with Gson into the request's response class. Head status 200 is a success,
 * any other an error; when no envelope comes back the head status is the HTTP code, or -1 when
 * there was no answer at all.
 */
public abstract class BaseRequest extends HttpResponse {
    private static final Gson GSON = new Gson();
    private final HttpResponseListener listener;
    private final String path;
    private final Class<? extends BaseResp> respClass;
    /**
     * Insertion-ordered, so the query lists parameters in put order. Putting a key again replaces
     * its value but keeps its place.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    protected BaseRequest(int requestId, HttpResponseListener listener, String path,
                          Class<? extends BaseResp> respClass) {
        super(requestId);
        this.listener = listener;
        this.path = path;
        this.respClass = respClass;
    }

    /**
     * A null value is sent empty, so the key still appears, e.g. foreshowId=.
     */
    protected final void put(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
    }

    /**
     * Only values are encoded; keys go in raw. Paths start with '/', so server needs no trailing
     * slash. Example: userId 7, foreshowId null and title "a b" give
     * server/live/push/url?userId=7&foreshowId=&title=a+b.
     */
    public final String getUrl(String server) {
        StringBuilder sb = new StringBuilder(server).append(path);
        char sep = '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                sb.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform, so this only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Parses a reply envelope and calls the listener. */
    public final void deliver(String json) {
        BaseResp body;
        try {
            JsonObject root = JsonParser.parseString(json).getAsJsonObject();
            JsonElement bodyJson = root.get("body");
            // A missing or null body parses as an empty object, so the response class keeps its
            // default fields.
            body = GSON.fromJson(bodyJson == null || bodyJson.isJsonNull()
                    ? new JsonObject() : bodyJson, respClass);
            // Set after Gson, which skips transient fields. A missing head or status throws here
            // and ends in fail(-2).
            body.headStatus = root.getAsJsonObject("head").get("status").getAsInt();
        } catch (RuntimeException e) {
            fail(-2);
            return;
        }
        // Set even when there is no listener, so getData works either way.
        data = body;
        if (listener == null) {
            return;
        }
        // A non-200 head still carries the parsed response class.
        if (body.headStatus == 200) {
            listener.onHttpResponse(this);
        } else {
            listener.onHttpError(this);
        }
    }

    /** No envelope came back: status is the HTTP code, -1 without an answer, -2 for a bad body. */
    public final void fail(int status) {
        // This is a bare BaseResp, so check the head status before casting getData() to a response
        // class.
        data = new BaseResp();
        data.headStatus = status;
        if (listener != null) {
            listener.onHttpError(this);
        }
    }
}
