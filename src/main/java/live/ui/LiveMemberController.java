/*
 * Backs a live screen's member actions: showMemberCard opens a reused dialog whose buttons come
 * back to onClick, which hands silence and admin to the listener bound with bindActivity and sends
 * follows itself. Follow and user-info requests answer through onHttpResponse and onHttpError,
 * keyed by request id. cardFollowed and followMethod are shared between the card, the request and
 * its reply. initFollowView must run before showFollowTip, setup before a card is shown, and
 * bindActivity before a silence, admin or host follow is clicked.
 */
package live.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.LiveShareInfo;
import com.veldania.souyue.live.model.MemberInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.FollowRequest;
import com.veldania.souyue.live.net.req.UserInfoRequest;
import com.veldania.souyue.live.net.resp.LiveUserInfoResp;
import com.veldania.souyue.live.utils.ToastUtils;

import view.LiveAdminListener;
import view.LiveHostListener;

/**
 * What a live screen does about members: the member card (follow; silence and admin for the
 * host, silence for an admin), following, the follow tip in the header, the login prompt,
 * sharing, a user's home page and the shop popup. Silence, admin and card follows are reported to
 * the screen bound with bindActivity; a silence or admin change needs the IM room entered.
 */
public class LiveMemberController implements HttpResponseListener, View.OnClickListener {
    /**
     * Request ids tell the follow and user-info replies apart; FOLLOW_TIP_MS is how long the
     * follow tip stays shown.
     */
    private static final int REQ_FOLLOW = 10013, REQ_USER_INFO = 10019, FOLLOW_TIP_MS = 3000;
    /**
     * Static, so one screen's binding serves every controller until another screen binds.
     */
    private static LiveHostListener boundListener;

    private final Activity activity;
    final LiveAdminListener adminView;
    private LiveRoomSession session;
    /**
     * followMethod holds the latest follow's "add" or "del", so the reply knows which toast to
     * show and what the button should read.
     */
    private String title, hostId, followMethod;
    private ChatRoomManager roomManager;
    private TextView followView;
    private FrameLayout followLayout;
    private MemberInfo silenceMember, adminMember, cardMember;
    private Dialog card;
    private boolean cardFollowed, operating;

    /**
     * Posted on followLayout, so removeCallbacks can find it and restart the timer.
     */
    private final Runnable hideFollowTip = new Runnable() {
        @Override
        public void run() {
            followLayout.setVisibility(View.GONE);
        }
    };

    public LiveMemberController(Activity activity, int mode, LiveAdminListener adminView) {
        this.activity = activity;
        this.adminView = adminView;
    }

    /** title is what sharing names the live; empty takes the current live's. */
    public void setup(LiveRoomSession session, String title) {
        this.session = session;
        this.title = title;
    }

    public void setChatRoomManager(ChatRoomManager roomManager) {
        this.roomManager = roomManager;
    }

    public static void bindActivity(LiveHostListener listener) {
        boundListener = listener;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    /**
     * A user is the host by either the id given to setHostId or the current live's host id; an
     * empty or null id never is.
     */
    private boolean isHost(String userId) {
        return !TextUtils.isEmpty(userId) && (userId.equals(hostId) || userId.equals(CurLiveInfo.getHostID()));
    }

    public void initFollowView(TextView followView, FrameLayout followLayout) {
        this.followView = followView;
        this.followLayout = followLayout;
        followLayout.setVisibility(View.GONE);
    }

    /** Shows "name followed the host" in the header for a few seconds. */
    public void showFollowTip(String name) {
        followView.setText(activity.getString(R.string.live_follow_tip, name));
        followLayout.setVisibility(View.VISIBLE);
        // Dropping the pending hide first means a second tip within 3 s stays the full 3 s instead
        // of vanishing early.
        followLayout.removeCallbacks(hideFollowTip);
        followLayout.postDelayed(hideFollowTip, FOLLOW_TIP_MS);
    }

    public void showMemberCard(Activity activity, MemberInfo member) {
        // The dialog is built once and its buttons all report to this controller; later calls only
        // refill it for the new member.
        if (card == null) {
            card = new Dialog(activity, R.style.host_info_dlg);
            card.setContentView(R.layout.live_member_card);
            card.findViewById(R.id.card_follow).setOnClickListener(this);
            card.findViewById(R.id.card_silence).setOnClickListener(this);
            card.findViewById(R.id.card_admin).setOnClickListener(this);
        }
        cardMember = member;
        // Reads as not followed until the user-info reply sets the real value.
        cardFollowed = false;
        String me = MySelfInfo.getInstance().getId();
        boolean self = TextUtils.equals(me, member.getUserId());
        // Neither yourself nor the host can be silenced or made admin.
        boolean manageable = !self && !isHost(member.getUserId());
        ((TextView) card.findViewById(R.id.card_name)).setText(member.getNickname());
        card.findViewById(R.id.card_follow).setVisibility(self ? View.GONE : View.VISIBLE);
        // The host and admins may silence; only the host may appoint or remove admins.
        card.findViewById(R.id.card_silence).setVisibility(manageable && (isHost(me) || session.isAdmin(me)) ? View.VISIBLE : View.GONE);
        card.findViewById(R.id.card_admin).setVisibility(manageable && isHost(me) ? View.VISIBLE : View.GONE);
        ((Button) card.findViewById(R.id.card_admin)).setText(session.isAdmin(member.getUserId())
                ? R.string.live_member_admin_cancel : R.string.live_member_admin);
        showCardFollow();
        card.show();
        // Your own card has no follow button, so no follow state is fetched for it.
        if (!self) {
            requestUserInfo(member.getUserId());
        }
    }

    private void showCardFollow() {
        ((Button) card.findViewById(R.id.card_follow)).setText(cardFollowed ? R.string.live_follow_cancel : R.string.live_follow_add);
    }

    /** Fills the open card with whether this user follows userId. */
    public void requestUserInfo(String userId) {
        UserInfoRequest req = new UserInfoRequest(REQ_USER_INFO, this);
        req.setParams(MySelfInfo.getInstance().getId(), userId, CurLiveInfo.getLiveId());
        RequestManager.getInstance().sendRequest(activity, req);
    }

    @Override
    public void onClick(View v) {
        // Every button closes the card first, whichever action follows.
        card.dismiss();
        // Whether the IM room is entered goes to the listener, since a silence or admin change
        // needs it.
        boolean inRoom = roomManager != null && roomManager.isInRoom();
        if (v.getId() == R.id.card_silence) {
            silenceMember = cardMember;
            boundListener.setSilence(inRoom);
        } else if (v.getId() == R.id.card_admin) {
            adminMember = cardMember;
            // Type 2 removes an admin who already is one, 1 makes one; 1 is the type that
            // LiveRoomSession reads as setting an admin.
            boundListener.setAdmin(inRoom, session.isAdmin(cardMember.getUserId()) ? 2 : 1);
        } else if (!LiveSdk.isSdkReady()) {
            showLoginDialog();
        } else {
            // The button toggles: a followed member gets "del", others "add".
            follow(cardMember.getUserId(), cardFollowed ? "del" : "add");
            if (!cardFollowed && isHost(cardMember.getUserId())) {
                // The room tells others; this user's own echo of CMD_FOLLOW is not passed on by
                // LiveRoomSession, so doFollowHost updates this screen.
                session.sendCommand(LiveRoomSession.CMD_FOLLOW, "");
                boundListener.doFollowHost();
            }
        }
    }

    public void followHostId(String hostId) {
        follow(hostId, "add");
    }

    private void follow(String userId, String method) {
        // Only the last method is kept: a second follow sent before the first answers makes both
        // replies read as the second.
        operating = true;
        followMethod = method;
        FollowRequest req = new FollowRequest(REQ_FOLLOW, this);
        req.setParams(MySelfInfo.getInstance().getId(), userId, method);
        RequestManager.getInstance().sendRequest(activity, req);
    }

    @Override
    public void onHttpResponse(HttpResponse response) {
        if (response.getRequestId() == REQ_USER_INFO && card != null) {
            // Any non-zero isFollow counts as followed; a reply that comes after the card was
            // built is shown even if it has since closed.
            cardFollowed = ((LiveUserInfoResp) response.getData()).getIsFollow() != 0;
            showCardFollow();
        } else if (response.getRequestId() == REQ_FOLLOW) {
            operating = false;
            // After followHostId this also marks the card followed, since both paths share this
            // reply.
            cardFollowed = "add".equals(followMethod);
            ToastUtils.show(activity, cardFollowed ? R.string.live_follow : R.string.live_follow_cancel_sucess);
        }
    }

    @Override
    public void onHttpError(HttpResponse response) {
        // Only follow failures are shown; a failed user-info request leaves the card reading not
        // followed.
        if (response.getRequestId() == REQ_FOLLOW) {
            operating = false;
            ToastUtils.show(activity, "add".equals(followMethod) ? R.string.live_follow_failed : R.string.live_follow_cancel_failed);
        }
    }

    /** Whether a follow request is still out. */
    public boolean isOperating() {
        return operating;
    }

    public boolean isMuted() {
        // Without a session nobody counts as muted.
        return session != null && session.isSilenced();
    }

    public MemberInfo getSilenceMember() {
        return silenceMember;
    }

    public MemberInfo getAdminMember() {
        return adminMember;
    }

    public void showLoginDialog() {
        new AlertDialog.Builder(activity).setMessage(R.string.live_login_tip)
                .setPositiveButton(R.string.live_login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LiveAccountHelper.openLogin(activity);
                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
    }

    public void share(Activity activity, String type) {
        LiveShareInfo info = new LiveShareInfo();
        // An empty or null title falls back to the current live's title.
        info.setTitle(TextUtils.isEmpty(title) ? CurLiveInfo.getTitle() : title);
        info.setContent(activity.getString(R.string.live_share_content, CurLiveInfo.getHostName()));
        info.setImageUrl(CurLiveInfo.getHostAvator());
        info.setShareUrl(CurLiveInfo.getShareShortUrl());
        LiveAccountHelper.shareLive(info);
    }

    public void openUserHome(String userId) {
        // Ids with a non-digit character are ignored instead of parsed.
        if (TextUtils.isDigitsOnly(userId)) {
            LiveAccountHelper.openUserSpace(activity, Long.parseLong(userId));
        }
    }

    /** The host's shop, in a popup above the shop button at location. */
    public void showShopPopup(View anchor, int width, int height, int[] location) {
        TextView shop = new TextView(activity);
        shop.setText(activity.getString(R.string.live_shop_tip, CurLiveInfo.getHostName()));
        shop.setBackgroundResource(R.color.live_card_bg);
        shop.setGravity(Gravity.CENTER);
        // The y offset lifts the popup by its own height so its bottom meets the given point:
        // location (100, 800) with height 200 shows it at (100, 600).
        new PopupWindow(shop, width, height, true).showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - height);
    }
}
