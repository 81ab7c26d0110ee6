/*
 * Runs the viewer side of a live room. It reads a room id from its intent, then either asks for
 * room info right away or logs in to IM first. Once startPlay receives a stream URL, it joins the
 * chat room, plays the stream and refreshes the header and members. The IM room join then starts
 * the message flow, announces the viewer and binds the gift service, whose binder animates
 * incoming gifts. Room events arrive through the listener callbacks and are routed to the header,
 * member strip, message list and admin helper. endLive releases the admin helper and chat room,
 * and onDestroy stops the timer, unbinds the service and unregisters the host-leave receiver.
 */
package com.veldania.souyue.live.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.base.BaseActivity;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.GiftInfo;
import com.veldania.souyue.live.model.GiftWithUerInfo;
import com.veldania.souyue.live.model.LiveSilenceAndAdminMsgInfo;
import com.veldania.souyue.live.model.MemberInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.model.SynchronizeInfo;
import com.veldania.souyue.live.service.LiveGiftAndVideoParamServices;
import com.veldania.souyue.live.utils.SxbLog;
import com.veldania.souyue.live.utils.ToastUtils;
import com.veldania.souyue.live.views.customviews.LiveBlurImageLoadingView;
import com.veldania.souyue.live.views.customviews.LiveDragLayout;
import com.veldania.souyue.live.views.customviews.LiveGiftMarketView;

import live.ui.LiveAccountHelper;
import live.ui.ImLoginManager;
import live.ui.ChatRoomManager;
import live.ui.ToastBuilder;
import live.ui.LiveRoomHeader;
import live.ui.LiveRoomSession;
import live.ui.LiveMemberPresenter;
import live.ui.LivePlayPresenter;
import live.ui.LiveMemberController;
import live.ui.AdminActionHelper;
import live.ui.ChatMessageController;
import live.ui.GiftController;

import view.LiveRoomListener;
import view.LiveMemberListener;
import view.LiveMessageListener;
import view.LiveAdminListener;
import view.LiveGiftListener;
import view.LiveHostListener;
import view.LiveWallListener;

import java.util.ArrayList;

/**
 * Function: 直播
 */
public class LivePlayActivity extends BaseActivity implements
        View.OnClickListener,
        LiveRoomListener, LiveMemberListener, LiveMessageListener, LiveAdminListener,
        LiveGiftListener, LiveHostListener, LiveWallListener {
    /**
     * Tag for the log line written by the broadcast receiver.
     */
    private static final String TAG = LivePlayActivity.class.getName();

    private LivePlayPresenter videoPlayer;
    private ChatRoomManager liveRoomHelper;
    private ImLoginManager imLoginHelper;
    private AdminActionHelper silenceController;
    /**
     * Read from the "RoomId" extra in onCreate, where it is also stored in CurLiveInfo through
     * Integer.parseInt, so it must be a decimal integer string.
     */
    private String roomId;

    private RecyclerView memberRecyclerView;
    private LiveRoomHeader liveDragController;
    private ListView msgListView;
    private LiveBlurImageLoadingView blurLoadingView;
    private TXCloudVideoView videoView;
    private LiveGiftMarketView giftMarketView;
    private RelativeLayout giftMarketItemLayout;

    /**
     * Member count last shown in heartCountsView. synchronizeInfo sets it when the server count is
     * positive, and updateWallTime sets it from CurLiveInfo on every third tick.
     */
    private int watchCount;
    private TextView heartCountsView;
    private TextView broadcastingTimeView;
    private LiveRoomSession memberListManager;
    private FrameLayout giftLayout;
    /**
     * Set through isGiftMarketShowing; while true, onBackPressed only closes the market instead of
     * leaving the room.
     */
    private boolean isGiftMarketShowing;
    private LiveMemberPresenter horizontalMemberAdapter;
    private ChatMessageController messageAdapter;
    private GiftController giftController;
    /**
     * Stays null until serviceConnection.onServiceConnected runs, so every use must check for null
     * first.
     */
    private LiveGiftAndVideoParamServices.GiftServiceBinder liveServiceBinder;
    /**
     * Holds the return value of bindService from enterIMRoomComplete and is false until that call
     * runs.
     */
    private boolean serviceBound;

    private LiveMemberController liveMemberController;


    /**
     * The room id travels as the "RoomId" extra, and onCreate parses it as an int, so callers must
     * pass a numeric string.
     */
    public static void invoke(Context ctx, String roomId) {
        Intent intent = new Intent(ctx, LivePlayActivity.class);
        intent.putExtra("RoomId", roomId);
        ctx.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView adds content, which is why
        // the window setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏title
        getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_play);

        videoView = ((TXCloudVideoView) findViewById(R.id.video_view));

        blurLoadingView = (LiveBlurImageLoadingView) findViewById(R.id.live_blur_loading);
        giftMarketView = (LiveGiftMarketView) findViewById(R.id.live_gift_market_view);
        memberRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
        giftLayout = (FrameLayout) findViewById(R.id.liveGiftLayout);

        giftMarketItemLayout = (RelativeLayout) findViewById(R.id.gift_market_item_layout);

        giftMarketView = (LiveGiftMarketView) findViewById(R.id.live_gift_market_view);
        msgListView = (ListView) findViewById(R.id.im_msg_listview);
        msgListView.setCacheColorHint(Color.TRANSPARENT);
        msgListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        broadcastingTimeView = (TextView) findViewById(R.id.broadcasting_time);
        heartCountsView = (TextView) findViewById(R.id.heart_counts);
        // The session and chat room manager are created first because the member controller,
        // header and admin helper below take them as arguments.
        memberListManager = new LiveRoomSession(context, this);
        liveRoomHelper = new ChatRoomManager(context, this);
        videoPlayer = new LivePlayPresenter(this, videoView, this);
        liveMemberController = new LiveMemberController(this, 1, this);
        this.liveMemberController.setup(memberListManager, "");
        this.liveMemberController.setChatRoomManager(liveRoomHelper);
        LiveMemberController.bindActivity(this);
        this.liveMemberController.setHostId(CurLiveInfo.getHostID());

        this.liveDragController = new LiveRoomHeader(this, (LiveDragLayout) this.findViewById(R.id.root_view), false, liveMemberController, memberListManager);
        this.silenceController = new AdminActionHelper(this, memberListManager);


        roomId = getIntent().getStringExtra("RoomId");

        CurLiveInfo.setRoomNum(Integer.parseInt(roomId)); // before the room info is asked for

        // 如果已经登录，就立即显示头像昵称信息
        if (LiveSdk.isTlsLoggedIn()) {
            videoPlayer.requestRoomInfo();
        } else {
            // 没有登录，就进行登录
            imLoginHelper = new ImLoginManager(this, this);
            // On success loginSucc requests room info, the same as the logged-in branch; loginFail
            // has an empty body, so after a failed login the loading view stays up.
            imLoginHelper.login(false);
        }

        // playStarted hides the loading view with the same last argument, 1, while hostLeave and
        // hostBack toggle it with 3.
        videoPlayer.updateLoadingView(this.blurLoadingView, true, 1);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.send_heart).setOnClickListener(this);
        findViewById(R.id.rl_heart_layout).setOnClickListener(this);
        findViewById(R.id.btn_gift).setOnClickListener(this);
        findViewById(R.id.btn_follow_host).setOnClickListener(this);

        horizontalMemberAdapter = new LiveMemberPresenter(context, memberRecyclerView, this);
        messageAdapter = new ChatMessageController(context, msgListView);
        horizontalMemberAdapter.setLivePresenter(liveMemberController);
        messageAdapter.setController(liveMemberController);

        giftController = new GiftController(this, this, this, giftMarketView);
        giftController.init();
        giftMarketView.init(this, giftMarketItemLayout);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity; the action it matches ends the live with the end screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.veldania.souyue.live.ACTION_HOST_LEAVE");
        filter.setPriority(111111);
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus is gained or lost, so the header re-caches the
        // shop location each time.
        liveDragController.cacheShopLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard listener is added here and removed in onPause, so it only runs while the
        // screen is in the foreground.
        videoPlayer.onResume();
        liveDragController.listenKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoPlayer.onPause();
        liveDragController.unlistenKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the player's timer before the service and receiver are released.
        videoPlayer.stopTimer();

        // The service is unbound whenever bindService accepted the bind, connected or not.
        if (serviceBound) {
            this.unbindService(serviceConnection);
        }

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results reach the gift controller; cancelled or failed results are
        // dropped here.
        if (resultCode == Activity.RESULT_OK) {
            this.giftController.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finishActivity() {
        // Passes true, so the end screen opens before the helpers are released. endLive does not
        // call finish itself.
        endLive(true);
    }

    @Override
    public void startPlay(String liveUrl) {
        // The room's IM group is joined (enterIMRoomComplete follows) before the header, follow
        // state and member list are refreshed for the new stream.
        liveRoomHelper.joinRoom();
        videoPlayer.startPlay(liveUrl);
        liveDragController.requestFollowStatus();
        liveDragController.refreshHostInfo();
        horizontalMemberAdapter.requestMembers();
    }

    @Override
    public void playStarted() {
        // Hides the loading view with the same last argument it was shown with in onCreate.
        videoPlayer.updateLoadingView(this.blurLoadingView, false, 1);
    }

    @Override
    public void loginSucc() {
        videoPlayer.requestRoomInfo();
    }

    @Override
    public void loginFail() {

    }

    @Override
    public void enterRoomComplete(int id_status, boolean succ) {

    }

    @Override
    public void quiteRoomComplete(int id_status, boolean succ) {

    }

    @Override
    public void enterIMRoomComplete(int id_status, boolean succ) {
        // The room number is turned into a string by concatenation, so room 1024 becomes "1024".
        // The session joins first, then messages start, the join command goes out, messages
        // refresh and the viewer is added to the member strip.
        memberListManager.joinRoom("" + CurLiveInfo.getRoomNum());
        messageAdapter.startMessages();
        memberListManager.sendCommand(LiveRoomSession.CMD_JOIN, "");
        messageAdapter.refreshMessages();
        horizontalMemberAdapter.addSelfMember();
        Intent intent = new Intent(this, LiveGiftAndVideoParamServices.class);
        // The binder is delivered later through serviceConnection.onServiceConnected; until then
        // liveServiceBinder is null.
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    public void quiteIMRoomComplete(int id_status, boolean succ) {
        // Leaving the IM room closes this screen through leaveRoom.
        leaveRoom(false);
    }

    @Override
    public void memberQuiteLive(String[] ids) {

    }

    @Override
    public void memberJoinLive(String[] ids) {

    }

    @Override
    public void alreadyInLive(String[] ids) {

    }

    @Override
    public void enterRoomFiled(int id_status) {

    }

    @Override
    public void leaveRoom(boolean isBackPressed) {
        // isBackPressed is not read; both cases just finish the activity.
        finish();
    }

    @Override
    public void ShowGotoPay() {
        // Pay prompt and pay flow are both delegated to the gift controller.
        giftController.showPayPrompt();
    }

    @Override
    public void gotoPay() {
        giftController.goToPay();
    }

    /**
     * onServiceConnected keeps the binder, attaches it to the gift overlay layout and registers
     * this activity as its listener. onServiceDisconnected has an empty body.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast only succeeds if the service's onBind returns a GiftServiceBinder.
            liveServiceBinder = (LiveGiftAndVideoParamServices.GiftServiceBinder) service;
            liveServiceBinder.attach(context, giftLayout);
            liveServiceBinder.setListener(LivePlayActivity.this);
        }
    };

    @Override
    public void sendGift(GiftInfo sendGiftInfo) {
        // Gift sending is delegated entirely to the gift controller.
        this.giftController.sendGift(sendGiftInfo);
    }

    @Override
    public void isGiftMarketShowing(boolean isShowing) {
        // The gift market flag drives onBackPressed; the drag layer is disabled while the market
        // is shown.
        isGiftMarketShowing = isShowing;
        this.liveDragController.setDragEnabled(!isShowing);
    }

    @Override
    public void showSenderInfoCard(MemberInfo user) {
        // Members with an empty or null user id are skipped, so neither the card nor the home page
        // opens for them.
        if (!TextUtils.isEmpty(user.getUserId())) {
            liveMemberController.showMemberCard(this, user);
            liveDragController.openUserHome(user.getUserId());
        }
    }

    @Override
    public void refreshText(String id, String text, String name, String headPic) {

        // Plain chat text is appended to the message list unchanged.
        messageAdapter.addChatMessage(id, text, name, headPic);
    }

    @Override
    public void refreshInfoText(String userId, String text, String userName, String userAvator, int type) {

        // Type 1 adds an info line to the message list, type 2 shows a follow tip with the text,
        // and any other type is ignored.
        if (type == 1) {
            this.messageAdapter.addInfoMessage(userId, text, userName, userAvator);
        } else if (type == 2) {
            if (liveMemberController != null) {
                this.liveMemberController.showFollowTip(text);
            }
        }
    }

    @Override
    public void refreshThumbUp(String userId, String userName, String userAvatar, boolean isFirst) {
        // While the drag layer is open, thumb-ups are dropped entirely. Otherwise a heart is sent
        // for each one, but a message is added only when isFirst is true and the sender is not the
        // host. For example, a viewer's first tap adds one line and one heart, and each later tap
        // adds only a heart.
        if (!liveDragController.isDragOpen()) {
            if (!TextUtils.equals(userId, CurLiveInfo.getHostID()) && isFirst) {
                messageAdapter.addThumbMessage(userId, userName, userAvatar);
            }
            liveDragController.sendHeart(userId);
        }
    }

    @Override
    public void memberJoin(String userId, String userName, String userAvator) {
        // The header is told of the join only when addMember returns true. The join message is
        // added in either case, so a repeated join still shows in chat.
        if (horizontalMemberAdapter.addMember(userId, userName, userAvator)) {
            this.liveDragController.onMemberJoined();
        }
        this.messageAdapter.addJoinMessage(userId, userName, userAvator);
    }

    @Override
    public void memberQuit(String userId, String userName) {
        // When the host quits, finishActivity opens the end screen. The leave count and quit
        // message below still run for the host as for anyone else.
        if (TextUtils.equals(userId, CurLiveInfo.getHostID())) {
            this.finishActivity();
        }
        this.liveDragController.onMemberLeft();
        ChatMessageController.addQuitMessage(userId, userName);
    }

    @Override
    public void readyToQuit() {
    }

    @Override
    public void hostLeave(String userId, String userName) {
        // Shows the host-away notice and the loading view; hostBack reverses both with the same
        // last argument, 3.
        messageAdapter.showHostLeave();
        this.videoPlayer.updateLoadingView(this.blurLoadingView, true, 3);
    }

    @Override
    public void hostBack(String userId, String userName) {

        messageAdapter.hideHostLeave();
        this.videoPlayer.updateLoadingView(this.blurLoadingView, false, 3);
    }

    @Override
    public void forceEnd(boolean isForce) {

    }

    @Override
    public void receiveGift(boolean display, GiftWithUerInfo giftInfo) {
        // Nothing is done while the drag layer is open. When display is false, only the charm
        // count is updated, with no animation or chat line.
        if (!liveDragController.isDragOpen()) {
            if (display) {
                // liveServiceBinder is set only after the gift service connects, which is bound in
                // enterIMRoomComplete; a gift arriving before that connection is not animated.
                if (this.liveServiceBinder != null) {
                    this.liveServiceBinder.showGift(giftInfo);
                }
                messageAdapter.addGiftMessage(giftInfo.getUserInfo(), giftInfo.getGiftInfo());
            }
            this.liveDragController.updateCharmCount(giftInfo.getAnchorInfo());
        }
    }

    @Override
    public void followHost(String userId, String userName) {
        if (liveMemberController != null) {
            // Only userName feeds the tip.
            this.liveMemberController.showFollowTip(userName);
        }
    }


    public void sendEndLiveRequest() {
    }

    @Override
    public void synchronizeInfo(SynchronizeInfo info) {

        // Each field is applied only when it is positive, so a zero means no update. For example,
        // a watch count of 37 sets CurLiveInfo and shows "37" followed by the member text.
        if (info.getWatchCount() > 0) {
            this.watchCount = info.getWatchCount();
            CurLiveInfo.setMembers(this.watchCount);
            this.heartCountsView.setText(String.valueOf(this.watchCount) + this.getString(R.string.live_member_text));
        }

        if (info.getTimeSpan() > 0) {
            videoPlayer.setElapsed(info.getTimeSpan());
        }

        // The charm count only grows. With 500 stored, a report of 480 is ignored, while 520 is
        // stored and the header is refreshed.
        if (info.getCharmCount() > 0 && info.getCharmCount() > CurLiveInfo.getCharmCount()) {
            CurLiveInfo.setCharmCount(info.getCharmCount());
            this.liveDragController.updateCharmCount(null);
        }
    }

    @Override
    public void doFollowHost() {
        // Hides the follow button and reuses followHost with the viewer's own id and nickname to
        // show the tip.
        this.liveDragController.hideFollowButton(true);
        this.followHost(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getNickname());
    }

    @Override
    public void memberAdmin(LiveSilenceAndAdminMsgInfo info) {
       // Admin changes reported by the room go straight into the message list with their type.
       this.messageAdapter.addAdminMessage(info.getUserId(), info.getNickName(), info.getType());
    }

    @Override
    public void memberSilence(String nickname) {

        this.messageAdapter.addSilenceMessage(nickname);
    }

    @Override
    public void setSilence(boolean success) {
        // getSilenceMember must return the member the silence request was made for, since its
        // state and nickname are shown here.
        if (success) {
            ToastUtils.show(this, R.string.live_set_silence_success);
            MemberInfo silence = liveMemberController.getSilenceMember();
            this.silenceController.showSilenceState(silence);
            this.messageAdapter.addSilenceMessage(silence.getNickname());
        } else {
            ToastUtils.show(context, R.string.live_set_silence_failed);
        }
    }

    @Override
    public void onBackPressed() {
        // With the gift market open, back only hides it. Otherwise endLive(false) releases the
        // helpers without opening the end screen, and the default handling then closes the
        // activity.
        if (isGiftMarketShowing) {
            this.giftMarketView.hide();
        } else {
            endLive(false);
            super.onBackPressed();
        }
    }


    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SxbLog.log(TAG, "mBroadcastReceiver:" + action);
            // On the host-leave action, a long toast is shown and endLive(true) opens the end
            // screen with the current title.
            if (action.equals("com.veldania.souyue.live.ACTION_HOST_LEAVE")) {
                ToastUtils.showToast(LivePlayActivity.this.context, ToastBuilder.build(LivePlayActivity.this.context, getString(R.string.live_end_tips_host), Toast.LENGTH_LONG));
                endLive(true);
            }
        }
    };

    /**
     * 结束直播
     */
    private void endLive(boolean endStream) {
        // Only a stream end opens the end screen; both paths release the admin helper and then the
        // chat room.
        if (endStream) {
            LiveEndActivity.invoke(this, CurLiveInfo.getTitle());
        }
        this.silenceController.release();
        this.liveRoomHelper.release();
    }


    @Override
    public void setAdmin(boolean success, int type) {

        // On success the admin member from the controller gets its state shown and a chat line. On
        // failure, type 1 shows the set-admin failure toast and any other type shows the
        // cancel-admin failure toast.
        if (success) {
            MemberInfo admin = liveMemberController.getAdminMember();
            this.silenceController.showAdminState(admin, type);
            this.messageAdapter.addAdminMessage(admin.getUserId(), admin.getNickname(), type);
        } else {
            if (type == 1) {
                ToastUtils.show(this, R.string.live_set_admin_failed);
            } else {
                ToastUtils.show(this, R.string.live_cancel_admin_failed);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Heart taps are handled before the isOperating check, so they still work while the member
        // controller is busy. A missing nickname falls back to the tourist string.
        if (id == R.id.send_heart || id == R.id.rl_heart_layout) {
            String nickname = LiveAccountHelper.getNickName();
            if (TextUtils.isEmpty(nickname)) {
                nickname = this.getString(R.string.live_tourist);
            }
            if (liveDragController.isClickAllowed()) {
                // The chat line depends on canSendHeart, but onHeartSent and sendHeart run on
                // every allowed click.
                if (silenceController.canSendHeart()) {
                    messageAdapter.addThumbMessage(MySelfInfo.getInstance().getId(), nickname, MySelfInfo.getInstance().getAvatar());
                }
                silenceController.onHeartSent();
                liveDragController.sendHeart(MySelfInfo.getInstance().getId());
            }
        }

        // The back, gift and follow buttons are ignored while the member controller reports an
        // operation in progress.
        if (this.liveMemberController.isOperating()) {
            return;
        }

        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_gift) {
            // Gift and follow both require a ready SDK; otherwise the login dialog is shown
            // instead.
            if (!LiveSdk.isSdkReady()) {
                this.liveMemberController.showLoginDialog();
            } else {
                giftController.showGiftMarket();
            }
        } else if (id == R.id.btn_follow_host) {
            if (!LiveSdk.isSdkReady()) {
                this.liveMemberController.showLoginDialog();
            } else {
                // Follows the host, sends CMD_FOLLOW through the session, shows a tip with the
                // viewer's nickname and hides the follow button.
                this.liveMemberController.followHostId(CurLiveInfo.getHostID());
                memberListManager.sendCommand(LiveRoomSession.CMD_FOLLOW, "");
                if (liveMemberController != null) {
                    this.liveMemberController.showFollowTip(MySelfInfo.getInstance().getNickname());
                }
                this.liveDragController.hideFollowButton(true);
            }
        }
    }

    @Override
    public void showHostShopInfo(boolean isShow) {
        // Shop visibility is handled by the header.
        this.liveDragController.setShopVisible(isShow);
    }

    @Override
    public void updateWallTime(long elapsedTime) {
        // The elapsed time label is updated on every call.
        this.broadcastingTimeView.setText(LivePlayPresenter.formatTime(elapsedTime));

        // Members are re-synced only when elapsedTime is a multiple of 3, for example 0, 3, 6 and
        // 9. The same list feeds both the member strip and the message adapter.
        if (elapsedTime % 3 == 0) {
            ArrayList<MemberInfo> memberList = memberListManager.getMembers();
            horizontalMemberAdapter.addMembers(memberList);
            this.messageAdapter.showMembers(memberList);
            // The header counts each join and leave as it comes; the tick shows that same figure,
            // which synchronizeInfo overwrites with the server's count when that count is positive.
            watchCount = CurLiveInfo.getMembers();
            this.heartCountsView.setText(String.valueOf(watchCount) + getString(R.string.live_member_text));
        }
    }
}
