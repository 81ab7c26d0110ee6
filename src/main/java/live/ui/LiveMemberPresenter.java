/*
 * Shows the live page's member list in a RecyclerView and pages in more members from the server as
 * the user scrolls forward. Scroll callbacks decide when to load: loading blocks a second request
 * until the response or error for request 10016 arrives, and hasMore gates new requests. Locally
 * added members scroll the list to position 0 only while it is idle. A click opens the member card
 * through BasePresenter, so setLivePresenter must be called first.
 */
package live.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.MemberInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.MemberListRequest;
import com.veldania.souyue.live.net.resp.LiveViewerResp;
import com.veldania.souyue.live.utils.LiveCheckUtils;
import com.veldania.souyue.live.utils.LiveLinearLayoutManager;

import adapter.MemberAdapter;
import view.LiveAdminListener;

import java.util.ArrayList;

/**
 * 用来管理直播页面的成员列表
 */
public final class LiveMemberPresenter extends BasePresenter
        implements HttpResponseListener
{
    private RecyclerView memberList;
    private MemberAdapter memberAdapter;
    /**
     * Last clicked member; it stays set even when the click opens nothing.
     */
    private MemberInfo selectedMember;
    private LiveAdminListener memberView;
    /**
     * Set before a page request and cleared by its response or error, so at most one page load is
     * in flight.
     */
    private boolean loading;
    private boolean hasMore = false;
    /**
     * Tracks whether the list is at rest, as it starts. The add methods only scroll to the front
     * while the list is idle, so a list the user is scrolling is not moved.
     */
    private boolean scrollIdle = true;

    public LiveMemberPresenter(Context context, RecyclerView listView, LiveAdminListener memberView)
    {
        super(context);

        memberList = listView;
        this.memberView = memberView;

        memberAdapter = new MemberAdapter(context);
        LiveLinearLayoutManager layoutManager = new LiveLinearLayoutManager(context, 0, false);
        memberList.setLayoutManager(layoutManager);
        memberList.setAdapter(memberAdapter);

        // A null member or a failed LiveCheckUtils.check leaves the card closed.
        memberAdapter.setOnMemberClickListener(new MemberAdapter.MemberClickListener()
        {
            @Override public final void onMemberClick(View view, MemberInfo data)
            {
                selectedMember = data;
                if(selectedMember != null
                        && LiveCheckUtils.check(context))
                {
                    openMemberCard(selectedMember);
                }
            }
        });

        memberList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override public final void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                // hasMore is set from two places: here, whenever the id is approved and at least
                // one page of members is shown, and from the last page response.
                if(LiveSdk.isIdApproved() &&
                        memberAdapter.getItemCount() >= MemberListRequest.PAGE_SIZE)
                {
                    // 成员数不少于每页请求数时，认为还有更多成员
                    hasMore = true;
                }

                // Only a forward horizontal scroll (dx > 0) can start a load, and only when
                // findLastVisibleItemPosition() + 1 reaches the item count. With 20 items, 19
                // triggers it.
                if(!loading && dx > 0
                        && hasMore && ((LinearLayoutManager)memberList.getLayoutManager())
                        .findLastVisibleItemPosition() + 1 >= memberAdapter.getItemCount())
                {
                    loading = true;
                    requestMembers();
                }
            }

            @Override public final void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);

                // Dragging and settling both count as not idle.
                if(newState != RecyclerView.SCROLL_STATE_IDLE)
                {
                    scrollIdle = false;
                }
                else
                {
                    scrollIdle = true;
                }
            }
        });
    }

    /**
     * Only request 10016 is handled; a null body still clears loading, so a later scroll can
     * request again.
     */
    @Override public final void onHttpResponse(HttpResponse request)
    {
        switch(request.getRequestId())
        {
            case 10016:
                LiveViewerResp response = (LiveViewerResp)request.getData();
                if(response != null)
                {
                    hasMore = response.isHasMore();
                    ArrayList<MemberInfo> memberInfos = response.getUser();
                    if (memberAdapter != null)
                    {
                        memberAdapter.appendMembers(memberInfos);
                    }
                }
                loading = false;
                break;
            default:
                break;
        }
    }

    @Override public final void onHttpError(HttpResponse request)
    {
        switch(request.getRequestId())
        {
            case 10016:
                loading = false;
                break;
            default:
                break;
        }
    }

    public final void requestMembers()
    {
        // The id 10016 must match the cases in onHttpResponse and onHttpError, or loading would
        // stay set and block every later page.
        MemberListRequest infoRequest = new MemberListRequest(10016, this);
        String lastUserId = "";
        if(memberAdapter != null)
        {
            // The adapter's last user id is the paging cursor; an empty string is sent when there
            // is no adapter.
            lastUserId = memberAdapter.getLastUserId();
        }
        infoRequest.setParams(CurLiveInfo.getLiveId(), CurLiveInfo.getHostID(), CurLiveInfo.getRoomNum(), lastUserId);

        RequestManager.getInstance().sendRequest(context, infoRequest);
    }

    /**
     * Built from MySelfInfo; a null local id adds nothing and does not scroll.
     */
    public final void addSelfMember()
    {
        MemberInfo self = new MemberInfo(MySelfInfo.getInstance().getId(),
                MySelfInfo.getInstance().getNickname(),
                MySelfInfo.getInstance().getAvatar());
        if(self.getUserId() != null)
        {
            memberAdapter.addMember(self);
            if (scrollIdle) {
                memberList.scrollToPosition(0);
            }
        }
    }

    /**
     * A null list is ignored and does not scroll.
     */
    public final void addMembers(ArrayList<MemberInfo> members)
    {
        if(members != null)
        {
            memberAdapter.insertMembers(members);
            if (scrollIdle) {
                memberList.scrollToPosition(0);
            }
        }
    }

    public final boolean addMember(String id, String name, String headIcon)
    {
        // Returns whatever the adapter's addMember reports. The scrollToPosition(0) call happens
        // only when that result is true.
        boolean added = memberAdapter.addMember(new MemberInfo(id, name, headIcon));
        if(added && scrollIdle) {
            memberList.scrollToPosition(0);
        }
        return added;
    }

    /**
     * Tourists get an empty avatar and never move the list.
     */
    public final void addTourist(String id, String name)
    {
        memberAdapter.addTouristMember(new MemberInfo(id, name, ""));
    }
}
