/*
 * Renders a list of chat messages as single coloured TextView rows for a ListView. getView builds
 * a name prefix from the message type, prepends it to the content and colours just the prefix.
 * Notices get no prefix. The constructor keeps the passed list itself, so changes made to it by
 * the owner show after notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.ChatMeetEntity;

import java.util.List;

/**
 * Chat lines: a chat line reads "name: text", a notice only its text, any other line "name text";
 * the name is coloured.
 */
public class MessageAdapter extends BaseAdapter {
    /**
     * Type codes compared with getType. Any other value is drawn as a plain "name text" line.
     */
    public static final int TYPE_NOTICE = 10, TYPE_CHAT = 18;

    private final Context context;
    private final List<ChatMeetEntity> messages;

    public MessageAdapter(Context context, List<ChatMeetEntity> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ChatMeetEntity getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, which relies on live_msg_item's root being a TextView.
        TextView line = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.live_msg_item, parent, false));
        ChatMeetEntity msg = messages.get(position);
        // Sender "Ann" gives "Ann: " for type 18, "" for type 10 and "Ann " for any other type.
        String name = msg.getType() == TYPE_NOTICE ? ""
                : msg.getSenderName() + (msg.getType() == TYPE_CHAT ? ": " : " ");
        // Null content becomes empty, so the row shows just the prefix.
        SpannableString text = new SpannableString(name + (msg.getContext() == null ? "" : msg.getContext()));
        // For a notice the span runs from 0 to 0 and colours nothing.
        text.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.live_msg_name)), 0,
                name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Sets the colour of the whole line, white for chat and the notice colour otherwise. The
        // name span overrides it over the prefix.
        line.setTextColor(context.getResources().getColor(msg.getType() == TYPE_CHAT ? R.color.white : R.color.live_msg_notice));
        line.setText(text);
        return line;
    }
}
