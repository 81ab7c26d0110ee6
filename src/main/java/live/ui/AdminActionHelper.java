package live.ui;

import android.content.Context;

import com.veldania.souyue.live.model.MemberInfo;

/**
 * Tells the room of silence and admin changes the host made, and sends this user's hearts: at
 * most one heart command a second, none while silenced.
 */
public class AdminActionHelper {
    private static final long HEART_INTERVAL_MS = 1000;

    private final LiveRoomSession session;
    private boolean liked;
    private long lastHeartTime;

    public AdminActionHelper(Context context, LiveRoomSession session) {
        this.session = session;
    }

    public void showSilenceState(MemberInfo member) {
        // The silence command always carries type 1.
        session.sendCommand(LiveRoomSession.CMD_SILENCE, LiveRoomSession.memberParam(member, 1));
    }

    /** Type 1 makes the member an admin, any other takes that away. */
    public void showAdminState(MemberInfo member, int type) {
        session.sendCommand(LiveRoomSession.CMD_ADMIN, LiveRoomSession.memberParam(member, type));
    }

    /** Whether a like of this user's gets a chat line: the first one, unless silenced. */
    public boolean canSendHeart() {
        // liked turns true on the first onHeartSent and never resets for this helper, so only the
        // first like gets a chat line.
        return !liked && !session.isSilenced();
    }

    public void onHeartSent() {
        long now = System.currentTimeMillis();
        // The limit counts from the last command sent: likes at 0, 400 and 1100 ms send at 0 and
        // 1100. While silenced nothing is sent and the clock does not move, but liked is still
        // set.
        if (!session.isSilenced() && now - lastHeartTime >= HEART_INTERVAL_MS) {
            lastHeartTime = now;
            session.sendCommand(LiveRoomSession.CMD_HEART, "");
        }
        liked = true;
    }

    public void playHeart() {
        onHeartSent();
    }

    /** Leaving the room: the session says so to the room and stops listening. */
    public void release() {
        session.release();
    }
}
