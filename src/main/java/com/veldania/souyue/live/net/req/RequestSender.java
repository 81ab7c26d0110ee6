/*
 * Static helpers for foreshow reminders. Each builds a RemindRequest on the open or cancel path
 * and fills in the current user's id from MySelfInfo along with the foreshow id. It then hands the
 * request to RequestManager with the given context. The listener receives a LiveStatusResp body
 * under the caller's requestId.
 */
package com.veldania.souyue.live.net.req;

import android.content.Context;

import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.net.BaseRequest;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.resp.LiveStatusResp;

import live.ui.RequestManager;

/** Turns the current user's reminder for a foreshow on or off. */
public final class RequestSender {
    public static void openRemind(Context context, int requestId, HttpResponseListener listener, String foreshowId) {
        send(context, new RemindRequest(requestId, listener, "/live/remind/open"), foreshowId);
    }

    public static void cancelRemind(Context context, int requestId, HttpResponseListener listener, String foreshowId) {
        send(context, new RemindRequest(requestId, listener, "/live/remind/cancel"), foreshowId);
    }

    /**
     * Parameters are filled before the hand-off, so the request already carries them when
     * RequestManager sends it. The user id is read fresh on each call.
     */
    private static void send(Context context, RemindRequest request, String foreshowId) {
        request.setParams(MySelfInfo.getInstance().getId(), foreshowId);
        RequestManager.getInstance().sendRequest(context, request);
    }

    /**
     * Both paths share this class, the same two parameters and the same response type; only the
     * path given by the caller differs.
     */
    static final class RemindRequest extends BaseRequest {
        RemindRequest(int requestId, HttpResponseListener listener, String path) {
            super(requestId, listener, path, LiveStatusResp.class);
        }

        void setParams(String userId, String foreshowId) {
            put("userId", userId);
            put("foreshowId", foreshowId);
        }
    }
}
