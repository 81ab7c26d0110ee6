/*
 * Runs the host side of a live broadcast. It reads the push URL, room id, title and camera state
 * from the launching intent and wires presenters for video push, the member strip, chat and gifts
 * around this activity as their listener. onCreate then starts the IM chat room and publishing.
 * Once the IM room is entered, enterIMRoomComplete joins the room session, starts chat messages
 * and binds the gift service, whose binder animates gifts into giftLayout. Room, message and push
 * callbacks are routed to chatMessageController, memberListManager and hostControlPanel.
 * finishActivity releases the helpers and opens the end screen, and a lazily built popup toggles
 * flash, camera and beauty.
 */
package com.veldania.souyue.live.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.base.BaseActivity;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.GiftWithUerInfo;
import com.veldania.souyue.live.model.LiveSilenceAndAdminMsgInfo;
import com.veldania.souyue.live.model.MemberInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.model.SynchronizeInfo;
import com.veldania.souyue.live.service.LiveGiftAndVideoParamServices;
import com.veldania.souyue.live.utils.DisplayUtils;
import com.veldania.souyue.live.utils.ToastUtils;
import com.veldania.souyue.live.views.customviews.LiveBlurImageLoadingView;
import com.veldania.souyue.live.views.customviews.LiveDragLayout;
import com.veldania.souyue.live.views.customviews.LiveGiftMarketView;

import live.ui.ImLoginManager;
import live.ui.LiveRoomHeader;

import view.LiveAdminListener;
import view.LiveEventListener;
import view.LiveHostListener;
import view.LiveMessageListener;
import view.LiveRoomListener;
import view.LiveWallListener;
import view.PushView;

import java.util.ArrayList;

/**
 * Each controller built in onCreate is handed this activity as a listener or view argument, and
 * the interface methods below are where their events arrive; several of them have empty bodies, so
 * those events change nothing on this screen.
 */
public class LivePushActivity extends BaseActivity implements OnClickListener, LiveAdminListener, LiveEventListener,
        LiveHostListener, LiveMessageListener, LiveRoomListener, LiveWallListener ,PushView
{

    private live.ui.LivePushPresenter pushController;
    private LiveBlurImageLoadingView blurLoadingView;
    private RecyclerView horizontalRecycler;
    private FrameLayout giftLayout;
    private RelativeLayout giftMarketLayout;
    private ListView msgListView;
    private TextView broadcastingTimeView,heartCountsView;
    private TextView settingLiveView;
    /**
     * Both are filled from the intent in onCreate; roomId must hold a decimal integer, since it is
     * passed to Integer.parseInt, and a null or non-numeric value makes onCreate throw
     * NumberFormatException.
     */
    private String pushUrl, roomId;
    /**
     * Used only after enterIMRoomComplete calls bindService; until onServiceConnected runs,
     * giftService stays null, which receiveGift checks before animating.
     */
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast requires the bound service to return a GiftServiceBinder; attach gives it
            // the gift overlay layout, and setListener registers this activity for its callbacks.
            giftService = ((LiveGiftAndVideoParamServices.GiftServiceBinder) service);
            giftService.attach(context, giftLayout);
            giftService.setListener(LivePushActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {

        }
    };
    private live.ui.LiveMemberPresenter memberListManager;
    private live.ui.ChatMessageController chatMessageController;
    /**
     * Starts at 1 and is overwritten from CurLiveInfo every third wall tick and from
     * synchronizeInfo whenever the server sends a positive watch count.
     */
    private int memberCount = 1;
    private live.ui.GiftController giftMarketController;
    private live.ui.LiveMemberController memberActionManager;
    private PopupWindow settingPopupWindow;
    /**
     * On-screen x and y of the settings button, captured in onWindowFocusChanged and used once to
     * place the settings popup.
     */
    private int[] location = new int[2];
    /**
     * Tracks the beauty filter as the popup's beauty button last set it; starting true makes the
     * first press call setBeauty(1, 1).
     */
    private boolean beautyOn = true;
    private boolean frontCamera;
    /**
     * Computed once, when the popup is first built, from location and the popup and button sizes;
     * later openings reuse them.
     */
    private int popupX, popupY;
    private live.ui.AdminActionHelper adminActionHelper;
    private ImLoginManager loginManager;
    private live.ui.LiveRoomSession roomSession;
    private live.ui.ChatRoomManager chatManager;
    private String title;
    private int cameraState;
    private LiveGiftMarketView giftMarketView;
    private LiveRoomHeader hostControlPanel;
    private TXCloudVideoView videoView;
    private LiveGiftAndVideoParamServices.GiftServiceBinder giftService;
    /**
     * Holds the return of bindService, so it stays false if enterIMRoomComplete never ran or the
     * bind was refused, and onDestroy then skips unbindService.
     */
    private boolean serviceBound;

    /**
     * The extra keys written here must match the ones onCreate reads; liveId travels as "RoomId"
     * and is later parsed as an int, and cameraState 0 selects the non-front camera.
     */
    public static void invoke(Context activity, String liveId, String pushUrl, String title, int cameraState)
    {
        Intent intent = new Intent(activity, LivePushActivity.class);
        intent.putExtra("PushUrl", pushUrl);
        intent.putExtra("RoomId", liveId);
        intent.putExtra("title", title);
        intent.putExtra("cameraState", cameraState);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView or Android throws; the
        // keep-screen-on flag stops the display sleeping during a broadcast, and the activity is
        // locked to portrait.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_push);

        videoView = (TXCloudVideoView) findViewById(R.id.video_view);
        blurLoadingView = ((LiveBlurImageLoadingView) findViewById(R.id.live_blur_loading));
        horizontalRecycler = ((RecyclerView) findViewById(R.id.id_recyclerview_horizontal));
        giftLayout = ((FrameLayout) findViewById(R.id.liveGiftLayout));
        giftMarketLayout = (RelativeLayout) findViewById(R.id.gift_market_item_layout);
        giftMarketView = ((LiveGiftMarketView) this.findViewById(R.id.live_gift_market_view));

        msgListView = ((ListView) this.findViewById(R.id.im_msg_listview));
        msgListView.setCacheColorHint(Color.TRANSPARENT);//去除拖动时候的背景色
        msgListView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        broadcastingTimeView = (TextView) this.findViewById(R.id.broadcasting_time);
        heartCountsView = (TextView) this.findViewById(R.id.heart_counts);
        this.findViewById(R.id.shopinfo).setVisibility(View.GONE);
        settingLiveView = (TextView) findViewById(R.id.setting_live);
        settingLiveView.setVisibility(View.VISIBLE);

        // The room session and chat room manager are created first because
        // memberActionManager.setup and setChatRoomManager take them as arguments.
        roomSession = new live.ui.LiveRoomSession(context, this);
        chatManager = new live.ui.ChatRoomManager(context, this);
        memberActionManager = new live.ui.LiveMemberController(LivePushActivity.this, 1, this);
        memberActionManager.setup(roomSession, title);
        memberActionManager.setChatRoomManager(chatManager);
        live.ui.LiveMemberController.bindActivity(this);

        // The header receives the root drag layout along with memberActionManager and roomSession;
        // its isDragOpen state later decides whether hearts and gifts are shown at all.
        hostControlPanel = new LiveRoomHeader(this, (LiveDragLayout) this.
                findViewById(R.id.root_view), true, memberActionManager, roomSession);
        hostControlPanel.refreshHostInfo();
        adminActionHelper = new live.ui.AdminActionHelper(this, roomSession);

        /**
         * 调用登录接口,登录imsdk
         */
        if (!LiveSdk.isTlsLoggedIn())
        {
            // loginManager is only created when the IM login is missing, so it can stay null;
            // loginSucc and loginFail are empty here, so onCreate carries on without waiting for
            // the login result.
            loginManager = new ImLoginManager(this, this);
            loginManager.login(false);
        }
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.send_heart).setOnClickListener(this);
        settingLiveView.setOnClickListener(this);

        // The intent extras are read only after the controllers above were built; a missing
        // cameraState falls back to 0.
        pushUrl = getIntent().getStringExtra("PushUrl");
        roomId = getIntent().getStringExtra("RoomId");
        cameraState = getIntent().getIntExtra("cameraState", 0);
        title = getIntent().getStringExtra("title");
        CurLiveInfo.setTitle(title);
        // The parsed room number is stored in CurLiveInfo, and enterIMRoomComplete later reads it
        // back and turns it into a string for joinRoom.
        CurLiveInfo.setRoomNum(Integer.parseInt(roomId));

        // The push presenter renders into videoView and reports back through this activity as its
        // PushView; host mode is enabled before anything is published.
        pushController = new live.ui.LivePushPresenter(context, videoView);
        pushController.setPushView(this);
        pushController.enableHostMode(true);
        // The blurred loading view is shown with mode 1 and stays until pushHasStart hides it with
        // the same mode, while host leave and return use mode 3.
        pushController.updateLoadingView(blurLoadingView, true, 1);
        // cameraState 0, which is also the default when the extra is missing, selects the
        // non-front camera and leaves frontCamera false.
        if (cameraState == 0)
        {
            frontCamera = false;
            pushController.setFrontCamera(false);
        }
        else
        {
            frontCamera = true;
            pushController.setFrontCamera(true);
        }

        // The member strip and the chat list both get memberActionManager, so taps in either go
        // through the same member controller.
        memberListManager = new live.ui.LiveMemberPresenter(context, horizontalRecycler, this);
        chatMessageController = new live.ui.ChatMessageController(context, msgListView);
        memberListManager.setLivePresenter(memberActionManager);
        chatMessageController.setController(memberActionManager);
        giftMarketController = new live.ui.GiftController(this, this, this, giftMarketView);
        giftMarketView.bindLayout(giftMarketLayout);
        //创建IM聊天室并加入房间
        chatManager.startRoom();
        // The exit dialog is created here so that showDialog from the back button or onBackPressed
        // has one to show; publishing to pushUrl is the last step, after all views and controllers
        // exist.
        pushController.createDialog();
        pushController.startPublish(pushUrl);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // getLocationOnScreen only gives real coordinates once the window is laid out, and focus
        // is the first point where it is; the zero check keeps later focus changes from measuring
        // again.
        if (location[0] == 0 && location[1] == 0)
            settingLiveView.getLocationOnScreen(location);
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        // Resume is forwarded to the push presenter, and the header listens for the keyboard only
        // while the activity is in the foreground; onPause undoes both.
        pushController.onResume();
        hostControlPanel.listenKeyboard();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        pushController.onPause();
        hostControlPanel.unlistenKeyboard();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Leaving the foreground pauses the push; onResume is what forwards the return to
        // pushController.
        pushController.pausePush();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stopping the timer ends the updateWallTime ticks before the activity is gone.
        pushController.stopTimer();
        // Unbind whenever bindService accepted the bind, whether or not it has connected yet.
        if (serviceBound)
            unbindService(serviceConnection);
    }

    @Override
    public void loginSucc()
    {

    }

    @Override
    public void loginFail()
    {

    }

    @Override
    public void enterRoomComplete(int id_status, boolean succ)
    {

    }

    @Override
    public void quiteRoomComplete(int id_status, boolean succ)
    {

    }

    @Override
    public void enterIMRoomComplete(int id_status, boolean succ)
    {
        // Both id_status and succ are ignored, so the room is joined, the join command is sent
        // with an empty payload and messages start even when the IM entry reports failure.
        roomSession.joinRoom(CurLiveInfo.getRoomNum() + "");
        roomSession.sendCommand(live.ui.LiveRoomSession.CMD_JOIN, "");
        chatMessageController.startMessages();
        Intent intent = new Intent(this, LiveGiftAndVideoParamServices.class);
        // The gift service is bound only at this point, so gift animations become available after
        // the IM room is entered and not during onCreate.
        serviceBound = this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void quiteIMRoomComplete(int id_status, boolean succ)
    {

    }

    @Override
    public void memberQuiteLive(String[] ids)
    {

    }

    @Override
    public void memberJoinLive(String[] ids)
    {

    }

    @Override
    public void alreadyInLive(String[] users)
    {

    }

    @Override
    public void enterRoomFiled(int id_status)
    {

    }

    @Override
    public void leaveRoom(boolean isBackPressed)
    {

    }

    @Override
    public void updateWallTime(long currentTime)
    {
        // Examples: ticks 3, 6 and 9 refresh the members, and ticks 4 and 5 only update the time
        // text.
        broadcastingTimeView.setText(live.ui.LivePushPresenter.formatTime(currentTime));
        // Every third wall-clock tick the members gathered by the room session are pulled in.
        if (currentTime % 3 == 0)
        {
            ArrayList<MemberInfo> newMembers = roomSession.getMembers();
            memberListManager.addMembers(newMembers);
            chatMessageController.showMembers(newMembers);
            // The header counts each join and leave as it comes; the tick shows that same figure.
            memberCount = CurLiveInfo.getMembers();
            heartCountsView.setText(String.valueOf(memberCount) + getString(R.string.live_member_text));
        }
    }

    @Override
    public void getPushUrl(String liveId, int chatId, String rtmpUrl)
    {
    }

    @Override
    public void finishPush()
    {
        // Only reports the end through updateLiveStatus; the screen itself closes through
        // finishActivity.
        pushController.updateLiveStatus(0, 2, "");
    }

    @Override
    public void pushHasStart()
    {
        // Hides the loading view that onCreate showed with the same mode 1 once publishing has
        // actually started.
        pushController.updateLoadingView(blurLoadingView, false, 1);

    }

    @Override
    public void finishActivity()
    {
        // However the live ended, the room is left once: the session stops listening and the IM
        // group is quit.
        if (isFinishing())
            return;
        adminActionHelper.release();
        chatManager.release();
        LiveEndActivity.invoke(this, CurLiveInfo.getTitle());
        finish();
    }

    @Override
    public void showSenderInfoCard(MemberInfo memberInfo)
    {
        // TextUtils.isEmpty also treats a null id as empty, so a sender without an id opens
        // neither the member card nor the user home.
        if (!TextUtils.isEmpty(memberInfo.getUserId()))
        {
            memberActionManager.showMemberCard(this, memberInfo);
            hostControlPanel.openUserHome(memberInfo.getUserId());
        }
    }

    @Override
    public void refreshText(String sendId, String cmdContent, String sendName, String headPic)
    {
        // Plain chat text goes straight to the chat list, with no check on the drag layout.
        chatMessageController.addChatMessage(sendId, cmdContent, sendName, headPic);
    }

    /**
     * Any type other than 1 or 2 is dropped, as is type 2 when memberActionManager is null.
     */
    @Override
    public void refreshInfoText(String sendId, String cmdContent, String sendName, String headPic, int type)
    {
        // type 1 is a plain info line; type 2 marks a follow and passes the text.
        if (type == 1)
            chatMessageController.addInfoMessage(sendId, cmdContent, sendName, headPic);
        else if (type == 2 && memberActionManager != null)
            memberActionManager.showFollowTip(cmdContent);
    }

    @Override
    public void refreshThumbUp(String sendID, String sendName, String headPic, boolean isFirst)
    {
        // While the drag layout is open, hearts are dropped entirely, with neither a chat line nor
        // an animation.
        if (!hostControlPanel.isDragOpen())
        {
            // A heart from the host is not logged in chat, and only heart events flagged isFirst
            // add a chat line; every accepted heart is still animated.
            if (!TextUtils.equals(sendID, CurLiveInfo.getHostID()) && isFirst)
                chatMessageController.addThumbMessage(sendID, sendName, headPic);
            hostControlPanel.sendHeart(sendID);
        }
    }

    @Override
    public void memberJoin(String sendId, String sendName, String headPic)
    {
        // The header count is raised only when addMember returns true, but the join line is added
        // to the chat either way.
        if (memberListManager.addMember(sendId, sendName, headPic))
            hostControlPanel.onMemberJoined();
        chatMessageController.addJoinMessage(sendId, sendName, headPic);
    }

    @Override
    public void memberQuit(String sendId, String sendName)
    {
        // Each quit lowers the header count with no check that the member was counted; the quit
        // line goes through a static method of ChatMessageController, and the leaver is passed to
        // addTourist.
        hostControlPanel.onMemberLeft();
        live.ui.ChatMessageController.addQuitMessage(sendId, sendName);
        memberListManager.addTourist(sendId, sendName);
    }

    @Override
    public void readyToQuit()
    {

    }

    @Override
    public void hostLeave(String sendId, String sendName)
    {
        // Host absence shows the hint in chat and the loading view with mode 3; hostBack hides
        // both using the same mode.
        chatMessageController.showHostLeave();
        pushController.updateLoadingView(blurLoadingView, true, 3);
    }

    @Override
    public void hostBack(String sendId, String sendName)
    {
        chatMessageController.hideHostLeave();
        pushController.updateLoadingView(blurLoadingView, false, 3);
    }

    @Override
    public void forceEnd(boolean isForce)
    {

        // isForce is ignored, and every forced end goes through the same guarded finishActivity.
        finishActivity();
    }

    @Override
    public void receiveGift(boolean withMsg, GiftWithUerInfo giftWithUerInfo)
    {
        // Gifts arriving while the drag layout is open change nothing, not even the charm count;
        // with withMsg false, only the charm count is updated.
        if (!hostControlPanel.isDragOpen())
        {
            if (withMsg)
            {
                // A gift arriving before the gift service connects is not animated.
                if (giftService != null)
                    giftService.showGift(giftWithUerInfo);
                // The chat line is added whether or not the animation ran, so early gifts still
                // appear in the message list.
                chatMessageController.addGiftMessage(giftWithUerInfo.getUserInfo(), giftWithUerInfo.getGiftInfo());
            }
            hostControlPanel.updateCharmCount(giftWithUerInfo.getAnchorInfo());
        }
    }

    @Override
    public void followHost(String sendId, String sendName)
    {
        if (memberActionManager != null)
        {
            // Here the sender name, not the id, is passed to showFollowTip.
            memberActionManager.showFollowTip(sendName);
        }
    }

    public void sendEndLiveRequest()
    {

    }

    @Override
    public void synchronizeInfo(SynchronizeInfo body)
    {
        // Each field is applied only when it is positive, so a zero in the sync body leaves that
        // value alone; for example, a watch count of 25 shows "25" followed by the member label
        // and is stored in CurLiveInfo for the next tick to read.
        if (body.getWatchCount() > 0)
        {
            memberCount = body.getWatchCount();
            CurLiveInfo.setMembers(memberCount);
            heartCountsView.setText(String.valueOf(memberCount) + getString(R.string.live_member_text));
        }
        if (body.getTimeSpan() > 0)
        {
            // The server-side time span replaces the presenter's elapsed time, which keeps the
            // broadcast clock in line with the server.
            pushController.setElapsed(body.getTimeSpan());
        }
        if (body.getCharmCount() > 0)
        {
            // The stored charm count only ever grows: a body value of 80 against a stored 100
            // keeps 100, but updateCharmCount(null) still refreshes the display.
            if (body.getCharmCount() > CurLiveInfo.getCharmCount())
                CurLiveInfo.setCharmCount(body.getCharmCount());
            hostControlPanel.updateCharmCount(null);
        }
    }

    @Override
    public void doFollowHost()
    {
        // The follow button is hidden first, then followHost runs with this user's own id and
        // nickname, so the nickname ends up in showFollowTip.
        hostControlPanel.hideFollowButton(true);
        followHost(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getNickname());
    }

    @Override
    public void memberAdmin(LiveSilenceAndAdminMsgInfo adminInfo)
    {
        // The admin event type is passed through unchanged, so the chat controller decides how
        // each type is worded.
        chatMessageController.addAdminMessage(adminInfo.getUserId(), adminInfo.getNickName(), adminInfo.getType());
    }

    @Override
    public void memberSilence(String nick)
    {
        chatMessageController.addSilenceMessage(nick);
    }

    @Override
    public void setSilence(boolean successfull)
    {
        // On success the member comes from memberActionManager.getSilenceMember, which must
        // already hold the member this request was made for, and that member's nickname is written
        // to the chat.
        if (successfull)
        {
            ToastUtils.showToast(this, R.string.live_set_silence_success);
            MemberInfo curent = memberActionManager.getSilenceMember();
            adminActionHelper.showSilenceState(curent);
            chatMessageController.addSilenceMessage(curent.getNickname());
        }
        else
        {
            ToastUtils.showToast(context, R.string.live_set_silence_failed);
        }
    }

    @Override
    public void setAdmin(boolean successfull, int theType)
    {
        if (successfull)
        {
            // As with silencing, the member comes from memberActionManager; theType is passed to
            // both the helper and the chat line, and on failure type 1 picks the admin-set message
            // and any other type the cancel message.
            MemberInfo current = memberActionManager.getAdminMember();
            adminActionHelper.showAdminState(current, theType);
            chatMessageController.addAdminMessage(current.getUserId(), current.getNickname(), theType);
        }
        else
        {
            if (theType == 1)
                ToastUtils.showToast(this, R.string.live_set_admin_failed);
            else
                ToastUtils.showToast(this, R.string.live_cancel_admin_failed);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The first if is not chained with else, but the ids are distinct, so at most one branch
        // acts on a click.
        int id = v.getId();
        if (id == R.id.btn_back)
        {
            pushController.showDialog();
        }
        if (id == R.id.send_heart)
        {
            // A heart from the host is played locally and sent with the host's own id, but only
            // when the header allows a click at that moment.
            if (hostControlPanel.isClickAllowed())
            {
                adminActionHelper.playHeart();
                hostControlPanel.sendHeart(MySelfInfo.getInstance().getId());
            }
        }
        else if (id == R.id.setting_live)
            showSettingPopupWindow(settingLiveView, location);
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so Back never closes the screen directly; it always shows the exit
        // dialog created in onCreate.
        pushController.showDialog();
    }

    @Override
    public void showHostShopInfo(boolean show)
    {

    }

    public void showSettingPopupWindow(final View view, int[] location)
    {
        // The button switches to its down icon on every opening, and the dismiss listener puts the
        // up icon back.
        view.setBackgroundResource(R.drawable.icon_setting_down);
        if (settingPopupWindow == null)
        {

            // Everything up to showAtLocation runs only on the first call; the views captured here
            // stay tied to this one popup.
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewSetting = layoutInflater.inflate(R.layout.live_host_setting, null);
            final TextView tvFlashText = (TextView) viewSetting.findViewById(R.id.flash_text);
            final TextView tvCameraText = (TextView) viewSetting.findViewById(R.id.changecamera_text);
            final TextView tvBeautyText = (TextView) viewSetting.findViewById(R.id.beauty_text);
            final ImageView ivFlashText = (ImageView) viewSetting.findViewById(R.id.flash_text_image);
            final ImageView ivCameraText = (ImageView) viewSetting.findViewById(R.id.changecamera_text_image);
            final ImageView ivBeautyText = (ImageView) viewSetting.findViewById(R.id.beauty_text_image);
            View flashbtn = viewSetting.findViewById(R.id.tv_live_setting_flash);
            View camerabtn = viewSetting.findViewById(R.id.tv_live_setting_changecamera);
            View beautybtn = viewSetting.findViewById(R.id.tv_live_setting_beauty);
            // The initial labels are adjusted only for a non-front camera and beauty on; other
            // states keep the look set in the layout.
            if (!frontCamera)
            {
                tvCameraText.setTextColor(context.getResources().getColor(R.color.live_setting_text_transparent));
                ivCameraText.setImageResource(R.drawable.live_setting_camera_close);
            }
            if (beautyOn)
            {
                tvBeautyText.setText(context.getString(R.string.live_setting_beauty_close));
                tvBeautyText.setTextColor(context.getResources().getColor(R.color.white));
                ivBeautyText.setImageResource(R.drawable.live_setting_beauty_close);
            }
            flashbtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The front camera has no flash, so the flash is refused while it is in use;
                    // frontCamera comes from cameraState in onCreate and is flipped by the camera
                    // button.
                    if (frontCamera)
                    {
                        ToastUtils.showToast(context, R.string.live_cant_switch_camera);
                        return;
                    }
                    pushController.toggleFlashLight();
                    // The flash state is read from the label text rather than a field, so the text
                    // must always be one of the two flash strings for the toggle to alternate
                    // correctly.
                    if (TextUtils.equals(context.getString(R.string.live_setting_flash_open),
                            tvFlashText.getText().toString()))
                    {
                        tvFlashText.setText(context.getString(R.string.live_setting_flash_close));
                        tvFlashText.setTextColor(context.getResources().getColor(R.color.white));
                        ivFlashText.setImageResource(R.drawable.live_setting_flash_close);
                    }
                    else
                    {
                        tvFlashText.setText(context.getString(R.string.live_setting_flash_open));
                        tvFlashText.setTextColor(context.getResources().getColor(R.color.live_setting_text_transparent));
                        ivFlashText.setImageResource(R.drawable.live_setting_flash_open);
                    }
                }
            });
            camerabtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    pushController.switchCamera();
                    // frontCamera must be flipped together with switchCamera; the flash handler
                    // depends on it matching the camera in use.
                    frontCamera = !frontCamera;
                    // After every camera switch the flash label goes back to its open text and
                    // colour, whatever it showed before.
                    tvFlashText.setText(context.getString(R.string.live_setting_flash_open));
                    tvFlashText.setTextColor(context.getResources().getColor(R.color.live_setting_text_transparent));
                    ivFlashText.setImageResource(R.drawable.live_setting_flash_open);
                    if (!frontCamera)
                    {
                        tvCameraText.setTextColor(context.getResources().getColor(R.color.live_setting_text_transparent));
                        ivCameraText.setImageResource(R.drawable.live_setting_camera_close);
                    }
                    else
                    {
                        tvCameraText.setTextColor(context.getResources().getColor(R.color.white));
                        ivCameraText.setImageResource(R.drawable.live_setting_camera_open);
                    }
                }
            });
            beautybtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // beautyOn starts true, so the label first shows the close option; setBeauty
                    // is called with (1, 1) when leaving the on state and (9, 3) when returning to
                    // it.
                    if (beautyOn)
                    {
                        pushController.setBeauty(1, 1);
                        beautyOn = false;
                        tvBeautyText.setText(context.getString(R.string.live_setting_beauty_open));
                        tvBeautyText.setTextColor(context.getResources().getColor(R.color.live_setting_text_transparent));
                        ivBeautyText.setImageResource(R.drawable.live_setting_beauty_open);
                    }
                    else
                    {
                        pushController.setBeauty(9, 3);
                        beautyOn = true;
                        tvBeautyText.setText(context.getString(R.string.live_setting_beauty_close));
                        tvBeautyText.setTextColor(context.getResources().getColor(R.color.white));
                        ivBeautyText.setImageResource(R.drawable.live_setting_beauty_close);
                    }
                }
            });
            // The popup and all its listeners are built only on the first call and reused, so the
            // flash, camera and beauty labels keep their state between openings and must stay in
            // step with frontCamera and beautyOn.
            settingPopupWindow = new PopupWindow(viewSetting, DisplayUtils.dpToPx(context, 100), DisplayUtils.dpToPx(context, 125));
            // Being focusable with a background drawable lets a tap outside or the Back key
            // dismiss the popup instead of passing to the activity.
            settingPopupWindow.setFocusable(true);
            settingPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Centres the popup over the button: with a 300 px popup, a 60 px button and button x
            // 500, popupX is 500 - 120 = 380; popupY puts the popup's bottom edge at the button's
            // top.
            popupX = location[0] - (settingPopupWindow.getWidth() - view.getWidth()) / 2;
            popupY = location[1] - settingPopupWindow.getHeight();
            settingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
            {
                @Override
                public void onDismiss()
                {
                    view.setBackgroundResource(R.drawable.icon_setting_up);
                }
            });
        }
        // The anchor view only supplies the window token; the position comes solely from popupX
        // and popupY, with no gravity applied.
        settingPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, popupX, popupY);
    }


}
