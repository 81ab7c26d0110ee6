package live.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.veldania.souyue.live.model.CurLiveInfo;

import view.LiveRoomListener;

/**
 * Enters and leaves the room's IM group ("" + room number): enterIMRoomComplete(0, true) once in
 * it, enterRoomFiled(code) when that fails, quiteIMRoomComplete after release.
 */
public class ChatRoomManager {
    // The IM login may still be under way when a screen opens its room: not logged in is retried.
    private static final int RETRY_MS = 1000, RETRIES = 15;

    /**
     * Retries are posted to the main looper, so a retried enter runs on the main thread and
     * release can drop it from here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LiveRoomListener listener;
    private String groupId;
    private boolean inRoom, released;
    private int retries;

    public ChatRoomManager(Context context, LiveRoomListener listener) {
        this.listener = listener;
    }

    /** The host's side: creates the group, or joins it if it is already there. */
    public void startRoom() {
        enter(true);
    }

    /** A viewer's side: joins the host's group. */
    public void joinRoom() {
        enter(false);
    }

    /**
     * Runs again for each retry; the group id is re-read from CurLiveInfo every time and released
     * is cleared.
     */
    private void enter(final boolean create) {
        groupId = "" + CurLiveInfo.getRoomNum();
        released = false;
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onSuccess() {
                // A reply that comes after release must neither mark the room entered nor reach
                // the listener.
                if (!released) {
                    inRoom = true;
                    listener.enterIMRoomComplete(0, true);
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (released) {
                    return;
                }
                // The group already exists, so it is joined instead, with this same callback
                // handling the outcome.
                if (code == TIMManager.ERR_GROUP_EXISTS) {
                    TIMManager.getInstance().joinGroup(groupId, this);
                } else if (code == TIMManager.ERR_NOT_LOGGED_IN && retries++ < RETRIES) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enter(create);
                        }
                    }, RETRY_MS);
                } else {
                    listener.enterRoomFiled(code);
                }
            }
        };
        if (create) {
            TIMManager.getInstance().createGroup(groupId, callBack);
        } else {
            TIMManager.getInstance().joinGroup(groupId, callBack);
        }
    }

    public boolean isInRoom() {
        return inRoom;
    }

    /** Leaves the group, if in it; quiteIMRoomComplete follows either way. */
    public void release() {
        // Set before anything else so replies still pending from enter are ignored.
        released = true;
        // Drops a pending not-logged-in retry.
        handler.removeCallbacksAndMessages(null);
        if (!inRoom) {
            listener.quiteIMRoomComplete(0, true);
            return;
        }
        // Cleared before quitting, so a second release reports completion at once and does not
        // quit again.
        inRoom = false;
        TIMManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                listener.quiteIMRoomComplete(code, false);
            }

            @Override
            public void onSuccess() {
                listener.quiteIMRoomComplete(0, true);
            }
        });
    }
}
