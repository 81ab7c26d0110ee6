/*
 * Binds the overlay header of a live room inside a root view that must be a LiveDragLayout: host
 * avatar, member count, charm count, follow button, chat input, shop and share buttons. Clicks and
 * dialogs go to the LiveMemberController presenter, and chat text goes through a ChatDialog tied
 * to the LiveRoomSession. The member and charm counts live in CurLiveInfo and are changed here
 * before each redraw. The drag state, keyboard visibility and shop position are tracked in fields
 * for other classes to read. requestFollowStatus sends request 10019, and its reply hides the
 * follow button when the host is already followed.
 */
package live.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.uil.ZSImageView;
import com.facebook.drawee.uil.g_2;
import com.veldania.souyue.live.LiveSdk;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.HostInfocharmCount;
import com.veldania.souyue.live.model.MemberInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.net.HttpResponse;
import com.veldania.souyue.live.net.HttpResponseListener;
import com.veldania.souyue.live.net.req.UserInfoRequest;
import com.veldania.souyue.live.net.resp.LiveUserInfoResp;
import com.veldania.souyue.live.utils.DisplayUtils;
import com.veldania.souyue.live.utils.NetworkTypeUtils;
import com.veldania.souyue.live.utils.NetworkUtils;
import com.veldania.souyue.live.utils.ScreenUtils;
import com.veldania.souyue.live.utils.ToastUtils;
import com.veldania.souyue.live.views.ScreenMetrics;
import com.veldania.souyue.live.views.customviews.ChatDialog;
import com.veldania.souyue.live.views.customviews.HeartLayout;
import com.veldania.souyue.live.views.customviews.LiveDragLayout;

public class LiveRoomHeader implements View.OnClickListener, HttpResponseListener {
	private static final String TAG = LiveRoomHeader.class.getName();

	/**
	 * A zero value means no click has been accepted yet; see isClickAllowed.
	 */
	private long lastClickTime = 0;

	private HeartLayout heartLayout;
	private LinearLayout headUpLayout;
	private ZSImageView headIcon;
	private TextView memberCountView;
	private ImageView followHostButton;
	View hostBgView;
	TextView charmCountView;
	private TextView followView;
	private FrameLayout followLayout;
	private View backButton;
	private TextView inputButton;
	private TextView shopView;
	private TextView shareView;

	private Activity activity;
	private ViewGroup rootView;
	/**
	 * When true, the viewer is the one pushing the stream, so their own avatar is shown and the
	 * follow button is hidden without animation.
	 */
	private boolean isPush;
	private LiveMemberController presenter;

	private LinearLayout imMsgLayout;
	private LiveDragLayout dragLayout;
	/**
	 * Stays {0, 0} until cacheShopLocation records the shop view's screen position, which is then
	 * handed to the shop popup.
	 */
	private int[] shopLocation = new int[2];
	private ChatDialog chatDialog;
	private LiveRoomSession helper;

	/**
	 * The last keyboard state seen by the layout listener; host views are restored only when this
	 * changes to hidden.
	 */
	boolean keyboardShown;
	int screenHeight;
	private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

	/**
	 * dragging is true between the first onDragging and the next onOpen or onClose; dragOpened
	 * holds whether the last drag ended open.
	 */
	private boolean dragging = false;
	private boolean dragOpened = false;

	/**
	 * Every view is looked up in rootView, and rootView is cast to LiveDragLayout, so the layout
	 * passed in must be one.
	 */
	public LiveRoomHeader(Activity activity,
			ViewGroup rootView, boolean isPush,
			LiveMemberController presenter, LiveRoomSession helper) {
		this.activity = activity;
		this.rootView = rootView;
		this.isPush = isPush;
		this.presenter = presenter;
		this.helper = helper;
		
		heartLayout = findView(R.id.heart_layout);
		headUpLayout = findView(R.id.live_head_up_layout);
		headIcon = findView(R.id.head_icon);
		headIcon.setOnClickListener(this);
		headUpLayout.setOnClickListener(this);
		memberCountView = findView(R.id.heart_counts);
		followHostButton = findView(R.id.btn_follow_host);
		hostBgView = findView(R.id.controll_head_host_bg);
		charmCountView = findView(R.id.tv_live_charmCount);
		followView = findView(R.id.tv_live_follow);
		followLayout = findView(R.id.fl_live_follow);
		backButton = findView(R.id.btn_back);
		backButton.setOnClickListener(this);
		inputButton = findView(R.id.btn_input_message);
		inputButton.setOnClickListener(this);
		shopView = findView(R.id.shopinfo);
		shareView = findView(R.id.share_live);
		shareView.setOnClickListener(this);

		imMsgLayout = findView(R.id.im_msg_ll);

		// Viewers get the animated shrink; the pusher gets an instant resize. Either way the
		// button is hidden only if it is visible now.
		hideFollowButton(!isPush);

		String headiconUrl;
		if (isPush) {
			headiconUrl = MySelfInfo.getInstance().getAvatar();
		} else {
			headiconUrl = CurLiveInfo.getHostAvator();
		}

		headIcon.a(headiconUrl, g_2.d(activity, R.drawable.live_default_head));
		memberCountView.setText(String.valueOf(CurLiveInfo.getMembers())
				+ activity.getString(R.string.live_member_text));

		// The presenter takes over the follow text and its frame from here on.
		presenter.initFollowView(followView, followLayout);

		// drag layout
		dragLayout = (LiveDragLayout) rootView;
		// The callbacks only update the two drag flags that isDragOpen reads.
		dragLayout.setOnDragListener(new LiveDragLayout.OnDragListener() {

			@Override
			public void onOpen() {
				dragging = false;
				dragOpened = true;
				Log.e(TAG, "onOpen");
			}

			@Override
			public void onDragging(float fraction) {
				dragging = true;
				Log.e(TAG, "onDragging");
			}

			@Override
			public void onClose() {
				dragging = false;
				dragOpened = false;
				Log.e(TAG, "onClose");
			}
		});

		// first in live
		final SharedPreferences firstInteractionPreferences = activity
				.getSharedPreferences("first_in_interaction_live",
						Context.MODE_PRIVATE);
		// The preference defaults to true, so the splash shows on the first room ever entered and
		// never again after the flag is written.
		boolean firstIn = firstInteractionPreferences.getBoolean(
				"first_in_interaction_live_key", true);
		if (firstIn) {
			final View view = activity.getLayoutInflater().inflate(
					R.layout.live_splash, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			params.width = ScreenUtils.getScreenWidth(activity);

			dragLayout.addView(view, params);
			// The first touch of any kind removes the splash. Returning false lets that same touch
			// go on to the views underneath.
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dragLayout.removeView(view);
					return false;
				}
			});
			// The flag is cleared as soon as the splash is added, not when it is dismissed, so
			// leaving early still counts as seen.
			SharedPreferences.Editor editor = firstInteractionPreferences.edit();
			editor.putBoolean("first_in_interaction_live_key", false);
			editor.apply();
		}

		// chatDialog is always null at this point, so a dialog is always created in text mode and
		// bound to the session.
		if (chatDialog == null) {
			chatDialog = new ChatDialog(activity);
			chatDialog.setSession(helper);
			chatDialog.setMode(LiveRoomSession.CMD_TEXT);
			ChatDialog.init(activity.getApplicationContext());
			chatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		}

		// Any network type other than Wi-Fi shows the long network-change toast.
		if (NetworkTypeUtils.getNetworkType(activity) != NetworkTypeUtils.TYPE_WIFI) {
			ToastUtils.showLongToast(activity, R.string.live_net_change_4g);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks are dropped silently when there is no network, and after that when the presenter
		// reports the user as muted. These checks come before any branch.
		if (!NetworkUtils.isNetworkAvailable(activity)) {
			return;
		}

		int id = view.getId();
		if (presenter.isMuted()) {
			return;
		}

		// Input and shop both need the SDK to be ready; otherwise the login dialog is shown.
		if (id == R.id.btn_input_message) {
			if (!LiveSdk.isSdkReady()) {
				presenter.showLoginDialog();
			} else {
				chatDialog.showInput();
			}
		} else if (id == R.id.head_icon || id == R.id.live_head_up_layout) {
			// The host's card is built from CurLiveInfo, and then the host's home is opened as
			// well.
			MemberInfo memInfo = new MemberInfo(CurLiveInfo.getHostID(), CurLiveInfo
					.getHostName(), CurLiveInfo.getHostAvator());

			presenter.showMemberCard(activity, memInfo);
			openUserHome(memInfo.getUserId());
		} else if (id == R.id.share_live) {
			presenter.share(activity, "Live");
		}else if (id == R.id.shopinfo) {
			if (!LiveSdk.isSdkReady()) {
				presenter.showLoginDialog();
			} else {
				// The popup is the screen width minus 36 dp wide and half that plus 90 dp tall.
				// For example, at density 3 on a 1080 px screen, the width is 1080 − 108 = 972 and
				// the height is 486 + dpToPx(90).
				float density = ScreenMetrics.getDensity(activity);
				int popupWidth = (int) (ScreenMetrics.getScreenSize(activity)[0]
						- 36.0F * density);
				int popupHeight = popupWidth / 2
						+ DisplayUtils.dpToPx(activity, 90);
				presenter.showShopPopup(shopView, popupWidth, popupHeight,
						shopLocation);
			}

		}
	}
	
	/**
	 * The click listener is attached only when the view is shown, so a shop that was never shown
	 * does not react.
	 */
	public void setShopVisible(boolean visible) {
		shopView.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			shopView.setOnClickListener(this);
		}
	}

	public void openUserHome(String userid) {
		if (!TextUtils.isEmpty(userid))
			presenter.openUserHome(userid);
	}

	public void sendHeart(String userImg) {
		heartLayout.addHeart(userImg);
	}

	/**
	 * Allows at most one click per 300 ms. The first call ever is allowed. For example, with
	 * lastClickTime 1000, a call at 1200 is refused and keeps 1000, while a call at 1300 is
	 * allowed and stores 1300.
	 */
	public boolean isClickAllowed() {
		boolean allowed = false;
		if (0 == lastClickTime) {
			lastClickTime = System.currentTimeMillis();
			allowed = true;
		} else {
			long currentTime = System.currentTimeMillis();
			if (currentTime >= lastClickTime + 300) {
				allowed = true;
				lastClickTime = currentTime;
			}
		}

		return allowed;
	}

	/**
	 * Does nothing when the button is already hidden, so repeated calls, such as from a 10019
	 * reply, are harmless.
	 */
	public void hideFollowButton(boolean animFlag) {
		if (followHostButton.getVisibility() == View.VISIBLE) {
			followHostButton.setVisibility(View.GONE);
			if (animFlag) {
				int minWidth = DisplayUtils.dpToPx(activity, 125);
				final int maxWidth = DisplayUtils.dpToPx(activity, 146);
				// Narrows the head layout from 146 dp to 125 dp over one second, writing each
				// value into its layout params.
				ValueAnimator animator = ValueAnimator.ofInt(maxWidth, minWidth);
				animator.setDuration(1000);
				animator.setInterpolator(new DecelerateInterpolator());
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						Integer value = (Integer) animator.getAnimatedValue();
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) headUpLayout
								.getLayoutParams();
						param.width = value;
						headUpLayout.setLayoutParams(param);
					}
				});

				animator.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// Once the animation ends, the layout goes back to wrap_content so it fits
						// its content again.
						LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) headUpLayout
								.getLayoutParams();
						param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
						headUpLayout.setLayoutParams(param);
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				animator.start();
			} else {
				LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) headUpLayout
						.getLayoutParams();
				param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				headUpLayout.setLayoutParams(param);
			}
		}
	}

	/**
	 * Records only while both coordinates are zero, so the first non-zero position is kept for
	 * good.
	 */
	public void cacheShopLocation() {
		if (shopLocation[0] == 0 && shopLocation[1] == 0) {
			shopView.getLocationOnScreen(shopLocation);
		}
	}

	/**
	 * Hides any open keyboard, records the full screen height, then watches layout changes to tell
	 * when the keyboard shows or hides. unlistenKeyboard removes the same listener.
	 */
	public void listenKeyboard() {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
				.getWindowToken(), 0);
		screenHeight = activity.getWindowManager().getDefaultDisplay()
				.getHeight();
		keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				activity.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(r);
				// the keyboard counts as shown when it covers more than a third of the screen
				int heightDifference = screenHeight - (r.bottom - r.top);
				// For example, with screenHeight 1920 and a visible frame 1000 px tall, the
				// difference is 920 > 640, so the keyboard counts as shown.
				boolean visible = heightDifference > screenHeight / 3;
				// Acts only on a change of state. Hiding restores the host background and the
				// charm count; showing changes nothing here.
				if ((keyboardShown && !visible)
						|| (!keyboardShown && visible)) {
					keyboardShown = visible;
					if (!keyboardShown) {
						hostBgView.setVisibility(View.VISIBLE);
						charmCountView.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		activity.getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(keyboardListener);
	}

	@SuppressWarnings("deprecation")
	public void unlistenKeyboard() {
		// removeOnGlobalLayoutListener exists from Jelly Bean on; older releases use the
		// deprecated name. It should be called only after listenKeyboard has set keyboardListener.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			activity.getWindow().getDecorView().getViewTreeObserver()
					.removeOnGlobalLayoutListener(keyboardListener);
		} else {
			activity.getWindow().getDecorView().getViewTreeObserver()
					.removeGlobalOnLayoutListener(keyboardListener);
		}
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T findView(int id) {
		return (T) rootView.findViewById(id);
	}

	/**
	 * True while a drag is in progress as well as when the layout is fully open.
	 */
	public boolean isDragOpen() {
		return dragging || dragOpened;
	}

	public void setDragEnabled(boolean enable) {
		dragLayout.setDragEnabled(enable);
	}

	@Override
	public void onHttpResponse(HttpResponse requst) {
		switch (requst.getRequestId()) {
		// Any non-zero isFollow hides the follow button without animation.
		case 10019:
			LiveUserInfoResp userInfoResp = (LiveUserInfoResp) requst.getData();
			int isFollow = userInfoResp.getIsFollow();
			if (isFollow != 0) {
				hideFollowButton(false);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Redraws the avatar, member count and charm count from whatever CurLiveInfo now holds.
	 */
	public void refreshHostInfo() {
		headIcon.a(CurLiveInfo.getHostAvator(), g_2.d(activity, R.drawable.live_default_head));
		memberCountView.setText(String.valueOf(CurLiveInfo
				.getMembers())
				+ activity.getString(R.string.live_member_text));
		setCharmText(activity.getString(R.string.live_charmCount), ""
						+ CurLiveInfo.getCharmCount(),
				charmCountView, R.color.live_charm);
	}

	@Override
	public void onHttpError(HttpResponse requst) {
		switch (requst.getRequestId()) {
		case 10019:
			break;
		}
	}

	/**
	 * Counts on from the room's member count in CurLiveInfo, which the screen's tick shows too.
	 */
	public void onMemberJoined() {
		CurLiveInfo.setMembers(CurLiveInfo.getMembers() + 1);
		memberCountView.setText(String.valueOf(CurLiveInfo
				.getMembers())
				+ activity.getString(R.string.live_member_text));
	}

	/**
	 * Counterpart of onMemberJoined: it lowers the shared count by one and redraws it.
	 */
	public void onMemberLeft() {
		CurLiveInfo.setMembers(CurLiveInfo.getMembers() - 1);
		memberCountView.setText(String.valueOf(CurLiveInfo
				.getMembers())
				+ activity.getString(R.string.live_member_text));
	}

	public void updateCharmCount(HostInfocharmCount anchorInfo) {
		// The stored charm count only grows. For example, stored 50 and incoming 40 keeps 50. A
		// null argument skips the update, but the text is still redrawn.
		if (anchorInfo != null)
			if (anchorInfo.getCharmCount() > CurLiveInfo
							.getCharmCount()) {
				CurLiveInfo.setCharmCount(anchorInfo
								.getCharmCount());
			}
		setCharmText(activity.getString(R.string.live_charmCount), ""
						+ CurLiveInfo.getCharmCount(),
				charmCountView, R.color.live_charm);
	}

	public void requestFollowStatus() {
		// Sends the viewer's id, the host id and the live id; the reply comes back to
		// onHttpResponse as 10019.
		UserInfoRequest req = new UserInfoRequest(10019, this);
		String userId = MySelfInfo.getInstance().getId();
		req.setParams(userId, CurLiveInfo.getHostID(), CurLiveInfo.getLiveId());
		RequestManager.getInstance().sendRequest(activity, req);
	}
	
	/**
	 * Shows "head tail" in the view, with the head drawn in the given color.
	 */
	private void setCharmText(String head, String tail, TextView textView,
			int textColor) {
		if (textView != null) {
			int headLength = head.length();
			String info = head + " " + tail;
			SpannableString sp = new SpannableString(info);
			ForegroundColorSpan fcs = new ForegroundColorSpan(activity
					.getResources().getColor(textColor));
			// The colour span covers only the head's characters, so the space and tail take the
			// view's own text colour set below.
			sp.setSpan(fcs, 0, headLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			textView.setTextColor(activity.getResources().getColor(
					R.color.live_im_content_follow));
			textView.setText(sp);
		}
	}

}
