/*
 * Keeps the chat list of a live room. Each add builds a line with a sender id, name, avatar, text
 * and type, appends it to the adapter's list and scrolls to the end. Join lines are counted once
 * per member through a set that quit lines clear, and the host-away notice is kept as a single
 * removable line. A static pointer to the controller started last lets static callers add quit
 * lines. Taps on lines that have a sender id go to the member controller's admin view.
 */
package live.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.ChatMeetEntity;
import com.veldania.souyue.live.model.GiftInfo;
import com.veldania.souyue.live.model.LiveUserInfo;
import com.veldania.souyue.live.model.MemberInfo;

import adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The live room's chat list: chat lines, notices and lines about members, gifts and likes.
 * Tapping a line with a sender opens that sender's card.
 */
public class ChatMessageController implements AdapterView.OnItemClickListener {
    /** The chat of the room last started; addQuitMessage writes there. */
    private static ChatMessageController current;

    private final Context context;
    private final ListView listView;
    /**
     * Backs the adapter directly; any change must be followed by refreshMessages to reach the
     * list.
     */
    private final ArrayList<ChatMeetEntity> lines = new ArrayList<>();
    private final MessageAdapter adapter;
    /** Members who have a join line since they last left. */
    private final Set<String> greeted = new HashSet<>();
    /**
     * The host-away line while it is shown and null otherwise, so it is added only once and can be
     * removed.
     */
    private ChatMeetEntity hostLeaveLine;
    private LiveMemberController controller;

    public ChatMessageController(Context context, ListView listView) {
        this.context = context;
        this.listView = listView;
        adapter = new MessageAdapter(context, lines);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setController(LiveMemberController controller) {
        this.controller = controller;
    }

    /** Once in the room: this becomes the room's chat and opens with the room notice. */
    public void startMessages() {
        // Replaces any earlier controller, so quit lines go only to the chat of the room started
        // most recently.
        current = this;
        add(null, null, null, context.getString(R.string.live_system_meeting_notify), MessageAdapter.TYPE_NOTICE);
    }

    public void refreshMessages() {
        adapter.notifyDataSetChanged();
        // Scrolls to the newest line after each change.
        listView.setSelection(lines.size() - 1);
    }

    public void addChatMessage(String id, String text, String name, String headPic) {
        add(id, name, headPic, text, MessageAdapter.TYPE_CHAT);
    }

    public void addInfoMessage(String id, String text, String name, String headPic) {
        // Info, like, join, quit, gift, admin and silence lines all use type 1, unlike the chat
        // and notice constants.
        add(id, name, headPic, text, 1);
    }

    public void addThumbMessage(String id, String name, String headPic) {
        add(id, name, headPic, context.getString(R.string.live_msg_heart), 1);
    }

    public void addJoinMessage(String id, String name, String headPic) {
        // Set.add returns false for an id already greeted, so a member gets one join line until a
        // quit line removes them; ids are compared with equals, so a null id is greeted only once.
        if (greeted.add(id)) {
            add(id, name, headPic, context.getString(R.string.live_msg_join), 1);
        }
    }

    /** Members gathered since the last call: those without a join line get one. */
    public void showMembers(ArrayList<MemberInfo> members) {
        for (MemberInfo member : members) {
            addJoinMessage(member.getUserId(), member.getNickname(), member.getAvatar());
        }
    }

    /**
     * Does nothing until a controller has started; the quit line is written even for a member who
     * was never greeted.
     */
    public static void addQuitMessage(String id, String name) {
        if (current != null) {
            current.greeted.remove(id);
            current.add(id, name, null, current.context.getString(R.string.live_msg_quit), 1);
        }
    }

    public void addGiftMessage(LiveUserInfo user, GiftInfo gift) {
        add(user.getUserId(), user.getNickname(), user.getUserImage(),
                context.getString(R.string.live_msg_gift, gift.getGiftName()), 1);
    }

    /** Type 1: made an admin; any other: no longer one. */
    public void addAdminMessage(String id, String name, int type) {
        add(id, name, null, context.getString(type == 1 ? R.string.live_msg_admin : R.string.live_msg_admin_cancel), 1);
    }

    public void addSilenceMessage(String name) {
        add(null, name, null, context.getString(R.string.live_msg_silence), 1);
    }

    public void showHostLeave() {
        if (hostLeaveLine == null) {
            hostLeaveLine = add(null, null, null, context.getString(R.string.live_loading_hostleave), MessageAdapter.TYPE_NOTICE);
        }
    }

    public void hideHostLeave() {
        // When no host-away line is held, remove(null) returns false because the list holds no
        // null entries, so no refresh runs.
        if (lines.remove(hostLeaveLine)) {
            refreshMessages();
        }
        hostLeaveLine = null;
    }

    private ChatMeetEntity add(String id, String name, String headPic, String text, int type) {
        ChatMeetEntity line = new ChatMeetEntity();
        line.setId(id);
        // A null or empty name shows the live_tourist string instead.
        line.setSenderName(TextUtils.isEmpty(name) ? context.getString(R.string.live_tourist) : name);
        line.setHeadIcon(headPic);
        line.setContext(text);
        line.setType(type);
        lines.add(line);
        refreshMessages();
        return line;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ChatMeetEntity line = lines.get(position);
        // Notices and silence lines carry no id, so tapping them does nothing; a controller must
        // be set for a card to open.
        if (controller != null && !TextUtils.isEmpty(line.getId())) {
            controller.adminView.showSenderInfoCard(new MemberInfo(line.getId(), line.getSenderName(), line.getHeadIcon()));
        }
    }
}
