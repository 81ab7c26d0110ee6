package live.ui;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.GiftWithUerInfo;
import com.veldania.souyue.live.model.LiveMeetMsgInfo;
import com.veldania.souyue.live.model.LiveSilenceAndAdminMsgInfo;
import com.veldania.souyue.live.model.MemberInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.model.SynchronizeInfo;
import com.veldania.souyue.live.utils.SxbLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import adapter.MessageAdapter;
import view.ChatMessageListener;
import view.LiveHostListener;

/**
 * The room's messages over IM, in the room's IM group ("" + room number). Each message's custom
 * data is JSON {"cmd": int, "param": String, "nickName": String, "headPic": String}; the sender's
 * id is the IM sender. Params: text for CMD_TEXT and CMD_INFO; Gson JSON of GiftWithUerInfo for
 * CMD_GIFT, of SynchronizeInfo for CMD_SYNC, of LiveMeetMsgInfo for CMD_MEET_MSG; {"userId",
 * "nickName", "type"} (type 1 sets an admin, others cancel) for CMD_SILENCE and CMD_ADMIN;
 * {"liveId", "pgcStatus", "message"} for CMD_PGC_STATUS; "" for the rest.
 * What this user sends comes back to its own session too: text and gifts then reach the
 * listener, the rest only update the state kept here, since the sender's screen shows them itself.
 */
public class LiveRoomSession implements Observer {
    private static final String TAG = LiveRoomSession.class.getSimpleName();
    /**
     * These numbers are what other clients send and read, so they must not be renumbered. Unlisted
     * values fall to default and are ignored.
     */
    public static final int CMD_TEXT = 0, CMD_JOIN = 1, CMD_QUIT = 2, CMD_HEART = 3, CMD_INFO = 4,
            CMD_HOST_LEAVE = 5, CMD_HOST_BACK = 6, CMD_GIFT = 7, CMD_FOLLOW = 8, CMD_SYNC = 9,
            CMD_SILENCE = 10, CMD_ADMIN = 11, CMD_FORCE_END = 12, CMD_PGC_STATUS = 19, CMD_MEET_MSG = 20;
    private static final Gson gson = new Gson();

    private final LiveHostListener listener;
    private final ArrayList<MemberInfo> joined = new ArrayList<>();
    /**
     * silenced only grows: no command here removes a user from it.
     */
    private final Set<String> likers = new HashSet<>(), silenced = new HashSet<>(), admins = new HashSet<>();
    private String roomId;
    /**
     * When false, every room message is dropped, including silence and admin state changes.
     */
    private boolean receiving = true;

    private static class Payload {
        int cmd;
        String param, nickName, headPic;
    }

    public LiveRoomSession(Context context, LiveHostListener listener) {
        this.listener = listener;
        // Registered on construction; release must be called to stop receiving.
        ImMessageNotifier.getInstance().addObserver(this);
    }

    /** Messages of this IM group are the room's; others are ignored. */
    public void joinRoom(String roomId) {
        this.roomId = roomId;
    }

    public void setReceiving(boolean receiving) {
        this.receiving = receiving;
    }

    public void sendCommand(int cmd, String param) {
        sendCmdMessage(cmd, param, null);
    }

    public void sendCmdMessage(int cmd, String param, TIMValueCallBack<TIMMessage> callBack) {
        send(roomId, cmd, param, callBack);
    }

    /** Sends as the current user to the current room, for parts that hold no session. */
    public static void sendRoomCommand(int cmd, String param) {
        // Reaches this user's own session only if CurLiveInfo's room number matches the id given
        // to joinRoom.
        send("" + CurLiveInfo.getRoomNum(), cmd, param, null);
    }

    private static void send(String groupId, int cmd, String param, TIMValueCallBack<TIMMessage> callBack) {
        Payload payload = new Payload();
        payload.cmd = cmd;
        payload.param = param;
        // Nickname and picture ride with every message, so receivers need no profile lookup.
        payload.nickName = MySelfInfo.getInstance().getNickname();
        payload.headPic = MySelfInfo.getInstance().getAvatar();
        TIMMessage msg = new TIMMessage();
        msg.setCustomData(gson.toJson(payload));
        TIMManager.getInstance().sendGroupMessage(groupId, msg, callBack);
    }

    /** The param of CMD_SILENCE and CMD_ADMIN about member. */
    static String memberParam(MemberInfo member, int type) {
        MemberMsg msg = new MemberMsg();
        msg.userId = member.getUserId();
        msg.nickName = member.getNickname();
        msg.type = type;
        return gson.toJson(msg);
    }

    private static class MemberMsg {
        String userId, nickName;
        int type;
    }

    /** Members who joined since the last call. */
    public ArrayList<MemberInfo> getMembers() {
        // joined is filled in update and drained here, so both sides lock it.
        synchronized (joined) {
            ArrayList<MemberInfo> members = new ArrayList<>(joined);
            joined.clear();
            return members;
        }
    }

    /** Whether this user has been silenced in the room. */
    public boolean isSilenced() {
        // Compared with the IM login user, so silence params must carry IM user ids.
        return silenced.contains(TIMManager.getInstance().getLoginUser());
    }

    public boolean isAdmin(String userId) {
        return admins.contains(userId);
    }

    /** Tells the room this user leaves and stops listening. */
    public void release() {
        // Sent while still registered; its own echo is dropped by handle anyway.
        sendCommand(CMD_QUIT, "");
        ImMessageNotifier.getInstance().deleteObserver(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void update(Observable observable, Object data) {
        for (TIMMessage msg : (List<TIMMessage>) data) {
            // Messages of other groups, and all messages while not receiving, are skipped.
            if (receiving && roomId != null && roomId.equals(msg.getGroupId())) {
                try {
                    // A parse failure here or inside handle, such as a missing param, is logged,
                    // and the rest of the batch still goes through.
                    handle(msg.getSender(), parse(msg.getCustomData(), Payload.class));
                } catch (JsonParseException e) {
                    SxbLog.e(TAG, "unreadable room message: " + msg.getCustomData());
                }
            }
        }
    }

    private void handle(String id, Payload p) {
        // A missing param is treated as "".
        String param = p.param == null ? "" : p.param;
        LiveSilenceAndAdminMsgInfo member = null;
        // State is updated before the own-message check, so this user's own silence and admin
        // commands count too.
        if (p.cmd == CMD_SILENCE || p.cmd == CMD_ADMIN) {
            member = parse(param, LiveSilenceAndAdminMsgInfo.class);
            if (p.cmd == CMD_SILENCE) {
                silenced.add(member.getUserId());
            } else if (member.getType() == 1) {
                admins.add(member.getUserId());
            } else {
                admins.remove(member.getUserId());
            }
        }
        // Own echoes stop here, apart from text and gifts.
        if (TextUtils.equals(id, TIMManager.getInstance().getLoginUser()) && p.cmd != CMD_TEXT && p.cmd != CMD_GIFT) {
            return;
        }
        switch (p.cmd) {
            case CMD_TEXT:
                listener.refreshText(id, param, p.nickName, p.headPic);
                break;
            case CMD_JOIN:
                synchronized (joined) {
                    joined.add(new MemberInfo(id, p.nickName, p.headPic));
                }
                listener.memberJoin(id, p.nickName, p.headPic);
                break;
            case CMD_QUIT:
                listener.memberQuit(id, p.nickName);
                break;
            case CMD_HEART:
                // likers.add is true only for a user's first heart this session.
                listener.refreshThumbUp(id, p.nickName, p.headPic, likers.add(id));
                break;
            case CMD_INFO:
                listener.refreshInfoText(id, param, p.nickName, p.headPic, 1);
                break;
            case CMD_HOST_LEAVE:
                listener.hostLeave(id, p.nickName);
                break;
            case CMD_HOST_BACK:
                listener.hostBack(id, p.nickName);
                break;
            case CMD_GIFT:
                listener.receiveGift(true, parse(param, GiftWithUerInfo.class));
                break;
            case CMD_FOLLOW:
                listener.followHost(id, p.nickName);
                break;
            case CMD_SYNC:
                listener.synchronizeInfo(parse(param, SynchronizeInfo.class));
                break;
            case CMD_SILENCE:
                listener.memberSilence(member.getNickName());
                break;
            case CMD_ADMIN:
                listener.memberAdmin(member);
                break;
            case CMD_FORCE_END:
                listener.forceEnd(true);
                break;
            case CMD_PGC_STATUS:
                // Only a ChatMessageListener gets PGC status and meet messages; other listeners
                // ignore them.
                if (listener instanceof ChatMessageListener) {
                    PgcStatus status = parse(param, PgcStatus.class);
                    ((ChatMessageListener) listener).onStateChange(status.pgcStatus, status.message);
                }
                break;
            case CMD_MEET_MSG:
                if (listener instanceof ChatMessageListener) {
                    ((ChatMessageListener) listener).refreshMeetMsgInfoText(id, p.nickName, p.headPic,
                            parse(param, LiveMeetMsgInfo.class), MessageAdapter.TYPE_CHAT);
                }
                break;
            default:
                break;
        }
    }

    private static class PgcStatus {
        int pgcStatus;
        String message;
    }

    /**
     * Gson gives null when there is no JSON at all. That is turned into an exception, so callers
     * never get null.
     */
    private static <T> T parse(String json, Class<T> type) {
        T value = gson.fromJson(json, type);
        if (value == null) {
            throw new JsonParseException("empty " + type.getSimpleName());
        }
        return value;
    }
}
