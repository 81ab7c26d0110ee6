package com.veldania.souyue.live.net;

/**
 * What a listener gets back: the id the request was created with and the parsed body. The body
 * is the request's response class on success; on an error it is that class when the server sent
 * a head, or a bare BaseResp whose head status is the HTTP code (or -1 with no answer at all).
 */
public class HttpResponse {
    private final int requestId;
    /**
     * Set only by BaseRequest; null until deliver or fail has run.
     */
    BaseResp data;

    HttpResponse(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public BaseResp getData() {
        return data;
    }
}
