/*
 * Drives the live chat list and the room member count from one live room session. Incoming session
 * events and local notices go through addMessage into a pending queue that refreshListView flushes
 * into the adapter at most once every 500 ms. Timer threads and session callbacks post numbered
 * messages to one Handler, which then runs count updates, list refreshes and view calls on that
 * Handler's thread. setupAdapter must run before any message is added, and release cancels all
 * four timers and tasks and leaves the session.
 */
package live.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.ChatMeetEntity;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.GiftWithUerInfo;
import com.veldania.souyue.live.model.LiveMeetMsgInfo;
import com.veldania.souyue.live.model.LiveSilenceAndAdminMsgInfo;
import com.veldania.souyue.live.model.MemberInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.model.SynchronizeInfo;
import com.veldania.souyue.live.utils.SxbLog;
import com.veldania.souyue.live.utils.ToastUtils;

import adapter.MessageAdapter;
import manager.LiveInitManager;
import view.ChatMessageListener;
import view.LiveHostListener;
import view.LiveMessageView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天列表管理
 */
public class ChatListPresenter implements AdapterView.OnItemClickListener,
		ChatMessageListener, LiveHostListener
{
	private final static String TAG = ChatListPresenter.class.getName();

	private Context context;
	private LiveMessageView listener;
	private LiveRoomSession messageSender;

	private boolean visible;
	private ListView listView;
	private MessageAdapter messageAdapter;
	private ArrayList<ChatMeetEntity> messages;

	private Handler handler;
	private TimerTask listRefreshTask = null;
	private Timer listRefreshTimer = null;
	/**
	 * True from a flush until a 500 ms tick finds nothing pending; while true, addMessage only
	 * queues.
	 */
	private boolean listBusy = false;
	private boolean hasPending = false;
	/**
	 * Entries wait here until the next flush moves them into messages; setupAdapter creates it.
	 */
	private ArrayList<ChatMeetEntity> pendingMessages;
	/**
	 * Seeded by setWatchCount; each member in a batch adds one and each quit takes one, e.g. 10,
	 * then a batch of 3, then one quit gives 12.
	 */
	private int memberCount;
	MemberSendTask refreshTask;
	Timer refreshTimer;

	/**
	 * Limits the joining notice to one per presenter, even across release and a later
	 * startMeetingNotify.
	 */
	private boolean notifyShown = false;

	/**
	 * Runs on the timer thread and hands the session's current member list to the handler as
	 * message 7, so counting happens on the handler's thread; a null or empty list posts nothing.
	 */
	private final class MemberSendTask extends TimerTask
	{
		@Override public final void run()
		{
			ArrayList<MemberInfo> members = messageSender.getMembers();
			SxbLog.d(TAG, "sendMember........." + members);
			if(members != null && members.size() > 0)
			{
				Message message = handler.obtainMessage();
				message.what = 7;
				Bundle bundle = new Bundle();
				bundle.putSerializable("memberInfos", members);
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
	}

	public ChatListPresenter(Context context, ListView listView)
	{
		super();

		// Built without a Looper argument, so callbacks run on the constructing thread's Looper.
		// Codes: 4 sends the count to the view, 5 flushes the queue, 6 forwards sync info, 7
		// counts a member batch.
		handler = new Handler(new Handler.Callback()
		{
			@Override public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 5:
						refreshListView();
						break;
					case 4:
						if (listener != null)
						{
							listener.doMemberIn(memberCount);
						}
						break;
					case 6:
						if (listener != null)
						{
							listener.synchronizeInfo(
									(SynchronizeInfo) msg.getData()
											.get("SynchronizeInfo"));
						}
						break;
					case 7:

						// Each non-null entry raises the count by one and posts message 4, so a
						// batch of three sends three count updates to the view.
						ArrayList<MemberInfo> memberInfos =
								(ArrayList<MemberInfo>) msg.getData()
										.getSerializable("memberInfos");
						for (MemberInfo memberInfo : memberInfos)
						{
							if (memberInfo != null)
							{
								updateMemberCount(memberInfo.getUserId(),
										memberInfo.getNickname(), true);
							}
						}
						break;
					default:
						break;
				}
				return false;
			}
		});

		this.context = context;
		this.listView = listView;
		// Initial visibility follows the ListView, so toggleVisible starts from what is on screen.
		visible = listView.getVisibility() == View.VISIBLE;
		this.messageSender = new LiveRoomSession(this.context, this);
		LiveInitManager.getInstance().init(context);
	}

	public final void setLiveMessageView(LiveMessageView listener)
	{
		this.listener = listener;
	}

	/**
	 * Must run before startMeetingNotify or any incoming message, since addMessage writes to
	 * pendingMessages and refreshListView to messages and the adapter. A second call replaces the
	 * list and adapter but keeps the queue and timer.
	 */
	public final void setupAdapter()
	{
		messages = new ArrayList<>();
		messageAdapter = new MessageAdapter(context, messages);
		listView.setAdapter(messageAdapter);
		listView.setOnItemClickListener(this);
		if (pendingMessages == null)
		{
			pendingMessages = new ArrayList<>();
		}
		if (listRefreshTimer == null)
		{
			listRefreshTimer = new Timer();
		}
	}

	public final boolean isVisible()
	{
		return visible;
	}

	public final void toggleVisible()
	{
		visible = !visible;
		listView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Joins the room named by the current room number, announces the join, adds the notice once,
	 * and starts member polling on a daemon timer: first run after 1 s, then every 3 s. A running
	 * poll is not started twice.
	 */
	public final void startMeetingNotify()
	{
		messageSender.joinRoom(CurLiveInfo.getRoomNum() + "");
		messageSender.sendCommand(LiveRoomSession.CMD_JOIN, "");
		if(!notifyShown)
		{
			addMessage(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getNickname(),
					MySelfInfo.getInstance().getAvatar(), context.getString(R.string.live_system_meeting_notify),
					4, MessageAdapter.TYPE_NOTICE);
			notifyShown = true;
		}
		if(refreshTimer == null)
		{
			refreshTimer = new Timer(true);
			refreshTask = new ChatListPresenter.MemberSendTask();
			refreshTimer.schedule(refreshTask, 1000, 3000);
		}
	}

	/**
	 * Cancels each task and timer and nulls it, so later calls start from a fresh state. The room
	 * session tells the room this member left and stops listening.
	 */
	public final void release()
	{
		if (listRefreshTask != null)
		{
			listRefreshTask.cancel();
			listRefreshTask = null;
		}
		if(listRefreshTimer != null)
		{
			listRefreshTimer.cancel();
			listRefreshTimer = null;
		}
		if(refreshTask != null)
		{
			refreshTask.cancel();
			refreshTask = null;
		}
		if(refreshTimer != null)
		{
			refreshTimer.cancel();
			refreshTimer = null;
		}
		messageSender.release();
		listView = null;
	}

	public final void setWatchCount(int mWatchCount)
	{
		this.memberCount = mWatchCount;
	}

	/**
	 * Sends a pgcStatus 1 status command for the current live; both outcomes of the send are
	 * ignored.
	 */
	public final void sendLiveStarted()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("liveId", CurLiveInfo.getLiveId());
			jsonObj.put("pgcStatus", 1);
			jsonObj.put("message", "开始直播");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		String param = jsonObj.toString();
		messageSender.sendCmdMessage(LiveRoomSession.CMD_PGC_STATUS, param, new TIMValueCallBack<TIMMessage>()
		{
			@Override
			public void onError(int code, String desc)
			{
			}

			@Override
			public void onSuccess(TIMMessage message)
			{
			}
		});
	}

	/**
	 * Same as sendLiveStarted but with pgcStatus 6.
	 */
	public final void sendLivePaused()
	{
		JSONObject jsonObj = new JSONObject();
		try
		{
			jsonObj.put("liveId", CurLiveInfo.getLiveId());
			jsonObj.put("pgcStatus", 6);
			jsonObj.put("message", "暂停直播");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		String param = jsonObj.toString();
		messageSender.sendCmdMessage(LiveRoomSession.CMD_PGC_STATUS, param, new TIMValueCallBack<TIMMessage>()
		{
			@Override public void onError(int code, String desc)
			{
			}

			@Override public void onSuccess(TIMMessage message)
			{
			}
		});
	}

	public final void resumeMessages()
	{
		if (messageSender != null)
		{
			messageSender.setReceiving(true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	/**
	 * Moves the whole queue into the list in one adapter update and schedules another check 500 ms
	 * later through message 5. That check flushes anything queued meanwhile and reschedules, or
	 * clears listBusy when nothing came. E.g. messages at 0, 100 and 300 ms: the first shows at
	 * once, the other two together at 500 ms, and the check at 1000 ms ends the cycle.
	 */
	private void refreshListView()
	{
		if (hasPending)
		{
			listBusy = true;
			hasPending = false;
			messages.addAll(pendingMessages);
			pendingMessages.clear();
			messageAdapter.notifyDataSetChanged();
			if(listRefreshTask != null)
			{
				listRefreshTask.cancel();
			}
			listRefreshTask = new TimerTask()
			{
				@Override
				public void run()
				{
					SxbLog.v(TAG, "doRefreshListView->task enter with need:" + hasPending);
					handler.sendEmptyMessage(5);
				}
			};
			// release nulls the timer, so a flush after release makes a new one.
			if(listRefreshTimer == null)
			{
				listRefreshTimer = new Timer();
			}
			listRefreshTimer.schedule(listRefreshTask, 500);
		} else
		{
			listBusy = false;
		}
	}

	@Override
	public void refreshMeetMsgInfoText(String id, String name, String headIcon,
			LiveMeetMsgInfo liveMeetMsgInfo, int type)
	{
		addMessage(id, name, headIcon, liveMeetMsgInfo.getMessage(), liveMeetMsgInfo.getRole(), type);
	}

	/**
	 * Status 6 ends the live with forceEndLive(0) and statuses 2 to 5 with forceEndLive(1), each
	 * after a toast; any other status, or no view set, does nothing.
	 */
	@Override
	public void onStateChange(int liveStatus, String msg)
	{
		if (listener != null)
		{
			if(liveStatus == 6)
			{
				ToastUtils.show(context, "后台强制暂停直播！");
				listener.forceEndLive(0);
			}else if(liveStatus == 2
					|| liveStatus == 4
					|| liveStatus == 3
					|| liveStatus == 5)
			{
				ToastUtils.show(context, "后台强制结束直播！");
				listener.forceEndLive(1);
			}
		}
	}

	/**
	 * Builds one entry, falling back to the tourist string for an empty name, and queues it; it
	 * shows at once when no flush cycle is running, otherwise at the next 500 ms tick.
	 */
	private void addMessage(String id, String name, String headIcon,
			String content, int role, int type)
	{
		ChatMeetEntity entity = new ChatMeetEntity();
		String showName;
		if(TextUtils.isEmpty(name))
		{
			showName = context.getString(R.string.live_tourist);
		}else
		{
			showName = name;
		}
		entity.setId(id);
		entity.setSenderName(showName);
		entity.setHeadIcon(headIcon);
		entity.setContext(content);
		entity.setRole(role);
		entity.setType(type);
		hasPending = true;
		pendingMessages.add(entity);
		if(!listBusy)
		{
			refreshListView();
		}
	}

	/**
	 * Empty text is dropped; chat lines are queued with role 0 and an empty avatar.
	 */
	@Override
	public void refreshText(String id, String text, String name, String senderImage)
	{
		if (!TextUtils.isEmpty(text))
		{
			String showName;
			if(TextUtils.isEmpty(name))
			{
				showName = context.getString(R.string.live_tourist);
			}else
			{
				showName = name;
			}
			addMessage(id, showName, "", text, 0, MessageAdapter.TYPE_CHAT);
		}
	}

	@Override
	public void refreshInfoText(String id, String text, String name, String senderImage, int type)
	{
		if (!TextUtils.isEmpty(text))
		{
			String showName;
			if(TextUtils.isEmpty(name))
			{
				showName = context.getString(R.string.live_tourist);
			}else
			{	
				showName = name;
			}
			addMessage(id, showName, "", text, 0, type);
		}
	}

	@Override
	public void refreshThumbUp(String identifier, String nickname, String senderImage, boolean isFirst)
	{

	}

	@Override
	public void memberJoin(String id, String name, String headIcon)
	{
		// counted once, when the session's batch of joined members comes (message 7)
	}

	/**
	 * Publishes the new count to CurLiveInfo right away and to the view through message 4.
	 */
	private void updateMemberCount(String id, String name, boolean isAddCount)
	{
		if (isAddCount)
		{
			memberCount++;
		} else
		{
			memberCount--;
		}
		CurLiveInfo.setMembers(memberCount);
		handler.sendEmptyMessage(4);
	}

	@Override
	public void memberQuit(String id, String name)
	{
		updateMemberCount(id, name, false);
	}

	@Override
	public void readyToQuit()
	{

	}

	@Override
	public void hostLeave(String id, String name)
	{

	}

	@Override
	public void hostBack(String id, String name)
	{

	}

	@Override
	public void forceEnd(boolean invoke)
	{

	}

	@Override
	public void receiveGift(boolean showGift, GiftWithUerInfo giftWithUerInfo)
	{

	}

	@Override
	public void followHost(String id,
			String name)
	{

	}

	/**
	 * Hands the info to the view through message 6, so the view is called on the handler's thread,
	 * not the caller's.
	 */
	@Override
	public void synchronizeInfo(SynchronizeInfo synchronizeInfo)
	{
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putSerializable("SynchronizeInfo", synchronizeInfo);
		msg.setData(b);
		msg.what = 6;
		handler.sendMessage(msg);
	}

	@Override
	public void doFollowHost()
	{

	}

	@Override
	public void memberAdmin(LiveSilenceAndAdminMsgInfo liveSilenceAndAdminMsgInfo)
	{

	}

	@Override
	public void memberSilence(String silenceNickName)
	{

	}

	/**
	 * Adds a local type 7 notice telling the user whether setting silence worked.
	 */
	@Override
	public void setSilence(boolean success)
	{
		addMessage(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getNickname(),
				MySelfInfo.getInstance().getAvatar(),
				context.getString(success ? R.string.live_set_silence_success : R.string.live_set_silence_failed),
				0, 7);
	}

	@Override
	public void setAdmin(boolean success, int type)
	{

	}
}
