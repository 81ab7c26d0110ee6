package com.veldania.souyue.live.net.resp;

import com.veldania.souyue.live.net.BaseResp;

/** Replay state of a room; its pieces come as LiveInfoJson's liveRecordUrl. */
public class LiveReviewStatusResp extends BaseResp {
    /** One recorded piece: {"url":"http://...","timeSpan":"seconds"}. */
    public static class RecordUrl {
        private String url;
        /**
         * Seconds as text, so it must be parsed; it may be null or not a number.
         */
        private String timeSpan;

        public String getUrl() {
            return url;
        }

        public String getTimeSpan() {
            return timeSpan;
        }
    }
}
