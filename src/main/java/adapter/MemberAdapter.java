/*
 * Keeps the member list behind a RecyclerView strip, with no two entries sharing a user id. Every
 * add goes through put, which rejects a null member, a null id or an id already present, then
 * inserts at the front or appends. Joined members and single adds go to index 0, while server
 * pages and tourists go to the end. getLastUserId reads the last entry as the cursor for the next
 * page. Binding shows avatar and name and sends row taps to the optional listener.
 */
package adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.uil.ZSImageView;
import com.facebook.drawee.uil.g_2;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.MemberInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's member strip, one avatar and name per member, each member once: newcomers go in
 * front, server pages and tourists at the end.
 */
public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.Holder> {
    public interface MemberClickListener {
        void onMemberClick(View view, MemberInfo member);
    }

    private final Context context;
    /**
     * Holds display order. Ids are unique, since only put adds entries.
     */
    private final ArrayList<MemberInfo> members = new ArrayList<>();
    /**
     * May stay null, and taps are then ignored.
     */
    private MemberClickListener clickListener;

    public MemberAdapter(Context context) {
        this.context = context;
    }

    public void setOnMemberClickListener(MemberClickListener listener) {
        clickListener = listener;
    }

    /**
     * Scans linearly and compares ids with equals, so adding a page of k members to n shown ones
     * costs about n·k comparisons. put has already checked that the incoming id is non-null.
     */
    private boolean has(MemberInfo member) {
        for (MemberInfo m : members) {
            if (m.getUserId().equals(member.getUserId())) {
                return true;
            }
        }
        return false;
    }

    /** Adds at index (-1: the end) unless the member has no id or is there already. */
    private boolean put(int index, MemberInfo member) {
        if (member == null || member.getUserId() == null || has(member)) {
            return false;
        }
        // -1 becomes size() and appends. 0 puts the member in front.
        members.add(index < 0 ? members.size() : index, member);
        return true;
    }

    /** A server page, after those shown. */
    public void appendMembers(List<MemberInfo> page) {
        // A null page is ignored with no refresh. A non-null page refreshes even when every member
        // in it was a duplicate.
        if (page != null) {
            for (MemberInfo member : page) {
                put(-1, member);
            }
            notifyDataSetChanged();
        }
    }

    /** Members who joined, in front. */
    public void insertMembers(List<MemberInfo> joined) {
        // Each member is inserted at index 0 in turn, so the batch ends up reversed: joined [A, B]
        // leaves B before A at the front. Duplicates are skipped silently.
        for (MemberInfo member : joined) {
            put(0, member);
        }
        notifyDataSetChanged();
    }

    /** Whether the member was new to the strip. */
    public boolean addMember(MemberInfo member) {
        // Skips the refresh when nothing was added, and the caller learns that from the false
        // result.
        if (!put(0, member)) {
            return false;
        }
        notifyDataSetChanged();
        return true;
    }

    public void addTouristMember(MemberInfo member) {
        // put's result is ignored, so the view refreshes even for a duplicate or id-less tourist.
        put(-1, member);
        notifyDataSetChanged();
    }

    /** The paging cursor: the last member's id, or "" with none. */
    public String getLastUserId() {
        return members.isEmpty() ? "" : members.get(members.size() - 1).getUserId();
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.live_member_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final MemberInfo member = members.get(position);
        holder.avatar.a(member.getAvatar(), g_2.d(context, R.drawable.live_default_head));
        holder.name.setText(member.getNickname());
        // A fresh listener is set on each bind and captures this position's member, so a recycled
        // row never reports the member it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still takes effect.
                if (clickListener != null) {
                    clickListener.onMemberClick(v, member);
                }
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ZSImageView avatar;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            avatar = (ZSImageView) itemView.findViewById(R.id.member_avatar);
            name = (TextView) itemView.findViewById(R.id.member_name);
        }
    }
}
