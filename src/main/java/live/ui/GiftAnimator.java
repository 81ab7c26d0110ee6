/*
 * Plays queued gifts one at a time in a single reused view. enqueue adds each gift to a queue, and
 * startNext posts the first init message. For each gift the handler slides the view in, runs an
 * optional frame animation, waits two seconds, slides it out and then polls the next gift. The
 * busy flag and the gift view are shared across these steps, and the loop ends when the queue is
 * empty. enqueue must run at least once before startNext, because the queue is only created there.
 */
package live.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.GiftInfo;
import com.veldania.souyue.live.model.GiftVo;
import com.veldania.souyue.live.model.GiftWithUerInfo;
import com.veldania.souyue.live.utils.ShareUtils;

import java.util.concurrent.LinkedBlockingQueue;

public final class GiftAnimator {

	/**
	 * Ids are matched by index: a gift whose id equals entry 0 of the active set gets the type-1
	 * visuals, and entry 1 gets type 2.
	 */
	public static final String[] PRIMARY_GIFT_IDS = new String[] {
		"45", "98"
	};
	
	public static final String[] PRIMARY_GIFT_KEYS = new String[] {
		"", ""
	};

	public static final String[] SECONDARY_GIFT_IDS = new String[] {
		"69", "78"
	};
	
	public static final String[] SECONDARY_GIFT_KEYS = new String[] {
		"", ""
	};
	
    /**
     * These are static, so every instance shares them, and the platform of the last animator
     * constructed decides which set is active.
     */
    public static String[] giftIds = new String[2];
    public static String[] giftKeys = new String[2];
	
    private static final int MSG_INIT_ANIMATION = 0;
    private static final int MSG_START_SECOND_ANIMATION = 1;
    private static final int MSG_START_FIRST_ANIMATION = 2;

    private Context context;
    private LinkedBlockingQueue<GiftVo> giftQueue;
    GiftVo currentGift;
    private ImageView giftImage;
    private ViewGroup container;
    private Animation leftInAnim; // 礼物view 从左刷入屏幕动画
    private Animation leftOutAnim; // 礼物view 从左刷出屏幕动画
    private Animation rightInAnim; // 礼物view 从右刷入屏幕动画
    private Animation rightOutAnim; // 礼物view 从右刷出屏幕动画
    private Animation currentOutAnim; //当前view的out动画
    private Animation currentInAnim; //当前view的In动画

    View giftView;
    private boolean busy;

    /**
     * Set to 1 or 2 in each init step; a gift matching neither id keeps the previous value (1 at
     * start), so it replays the last type's visuals.
     */
    private int giftType = 1;

	/**
	 * Platforms 0 and 3 select the primary id set and any other value selects the secondary one;
	 * the four slide animations are loaded once here and reused for every gift.
	 */
	public GiftAnimator(Context mContext, ViewGroup giftCon) {
		int platform = ShareUtils.getPlatform(mContext);
        switch (platform) {
			case 0:
			case 3:
				giftIds = PRIMARY_GIFT_IDS;
				giftKeys = PRIMARY_GIFT_KEYS;
			break;
			default:
				giftIds = SECONDARY_GIFT_IDS;
				giftKeys = SECONDARY_GIFT_KEYS;
			break;
		}
		context = mContext;
		container = giftCon;
        leftInAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_local_gift_left_in);
        leftOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_local_gift_left_out);
        rightInAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_local_gift_right_in);
        rightOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.live_local_gift_right_out);
	}
	
    public final void startNext() {
        if (!busy) {
            // busy from now on, so a second call before the message runs sends no second one
            busy = true;
            handler.sendEmptyMessageDelayed(MSG_INIT_ANIMATION, 0);
        }
    }
    
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * creates the animator, and every step and view change runs on that thread.
	 */
	public Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
        	switch(msg.what){
	        	case MSG_INIT_ANIMATION:
	                // Each init step takes one gift; an empty queue clears busy so that a later
	                // startNext can restart the loop.
	                currentGift = giftQueue.poll();
	                if (null == currentGift) {
	                    busy = false;
	                    return;
	                }
	                busy = true;

	                String giftId = currentGift.getGiftInfo().getGiftId();

	                if (TextUtils.equals(giftId, giftIds[0])) {
	                    giftType = 1;
	                } else if (TextUtils.equals(giftId, giftIds[1])) {
	                    giftType = 2;
	                }

                    // The view is inflated only for the first gift and added at index 0, under the
                    // container's other children, then reused for every later gift.
                    if (giftView == null) {

                        giftView = LayoutInflater.from(context).inflate(R.layout.live_local_gifts_item_layout, null);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        container.addView(giftView, 0, params);

                        giftImage = (ImageView) giftView.findViewById(R.id.live_gift_img);
                    }

                    // Type 1 enters from the right and later leaves to the left; type 2 enters
                    // from the left and leaves to the right.
                    if (giftType == 1) {

                        giftImage.setBackgroundResource(R.drawable.live_biggif_qc);
                        currentInAnim = rightInAnim;
                    } else if (giftType == 2) {

                        giftImage.setBackgroundResource(R.drawable.live_biggif_lc);
                        currentInAnim = leftInAnim;
                    }
	                // Setting the listener replaces the one the previous gift left on this shared
	                // Animation, so only the current gift's chain goes on.
	                currentInAnim.setAnimationListener(new Animation.AnimationListener() {
	                    @Override
	                    public final void onAnimationStart(Animation animation) {
                            giftView.setVisibility(View.VISIBLE);
	                    }

	                    @Override
	                    public final void onAnimationEnd(Animation animation) {
                        	handler.sendEmptyMessageDelayed(MSG_START_FIRST_ANIMATION, 0);
	                    }

						@Override
						public final void onAnimationRepeat(Animation animation) {}
	                });
                    giftView.startAnimation(currentInAnim);

        			break;
        			
        		// Out step, posted 2000 ms after the first step; when it ends it hides the view,
        		// clears currentGift and posts the init step for the next gift.
        		case MSG_START_SECOND_ANIMATION:

                    if (giftType == 1) {
	                	// For type 1 the first step swapped the background to a frame animation,
	                	// so this cast holds; stopping it and restoring the still image readies
	                	// the view for the next gift.
	                	AnimationDrawable animationDrawable = (AnimationDrawable) giftImage.getBackground();
	                	if (animationDrawable.isRunning()) {
	                		animationDrawable.stop();
	                	}
                        giftImage.setBackgroundResource(R.drawable.live_biggif_qc);
                        currentOutAnim = leftOutAnim;
                    } else if (giftType == 2) {
                        currentOutAnim = rightOutAnim;
                    }
                    currentOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public final void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public final void onAnimationEnd(Animation animation) {
                            giftView.setVisibility(View.GONE);
                            currentGift = null;
                            handler.sendEmptyMessage(MSG_INIT_ANIMATION);
                        }

                        @Override
                        public final void onAnimationRepeat(Animation animation) {
                        }
                    });
                    giftView.startAnimation(currentOutAnim);
        			break;
        			
	        	case MSG_START_FIRST_ANIMATION: {

                    if (giftType == 1) {
	                    // Only type 1 runs a frame animation; both types then wait 2000 ms before
	                    // sliding out.
	                    giftImage.setBackgroundResource(R.drawable.live_local_gift_qc);
	                	AnimationDrawable animationDrawable = (AnimationDrawable)giftImage.getBackground();
	                	animationDrawable.start();
                    }
                    
                    handler.sendEmptyMessageDelayed(MSG_START_SECOND_ANIMATION, 2000);
	        	}
        		break;
        	}
        }
    };

    /**
     * Only the GiftInfo is carried into the queued GiftVo. Adding does not start playback: an idle
     * loop needs startNext, while a busy loop picks the gift up at its next init step.
     */
    public final void enqueue(final GiftWithUerInfo giftWithUerInfo) {
        final GiftInfo giftInfo = giftWithUerInfo.getGiftInfo();
        final GiftVo giftVo = new GiftVo();
        giftVo.setGiftInfo(giftInfo);
        if (giftQueue == null) {
        	giftQueue = new LinkedBlockingQueue<GiftVo>();
        }
        giftQueue.add(giftVo);
    }
}
