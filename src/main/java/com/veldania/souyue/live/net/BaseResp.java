package com.veldania.souyue.live.net;

/**
 * Base of every parsed body: carries the head status of the envelope it came in.
 */
public class BaseResp {
    /**
     * Transient, so Gson skips it; BaseRequest sets it from the head.
     */
    transient int headStatus;

    public int getHeadStatus() {
        return headStatus;
    }
}
