package com.veldania.souyue.live.net;

/**
 * Answer of a live request, called on the main thread with the request itself: onHttpResponse
 * when the reply's head status is 200, onHttpError otherwise (see BaseRequest).
 */
public interface HttpResponseListener {
    void onHttpResponse(HttpResponse response);

    /**
     * The data may be a bare BaseResp here, so check the head status before casting.
     */
    void onHttpError(HttpResponse response);
}
