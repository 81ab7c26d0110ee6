package live.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.CurLiveInfo;
import com.veldania.souyue.live.model.GiftInfo;
import com.veldania.souyue.live.model.GiftWithUerInfo;
import com.veldania.souyue.live.model.HostInfocharmCount;
import com.veldania.souyue.live.model.LiveUserInfo;
import com.veldania.souyue.live.model.MySelfInfo;
import com.veldania.souyue.live.utils.ToastUtils;
import com.veldania.souyue.live.views.LiveDialog;
import com.veldania.souyue.live.views.customviews.LiveGiftMarketView;

import java.io.InputStreamReader;
import java.util.Arrays;

import billing.Wallet;
import view.LiveHostListener;

/**
 * The viewer's gifts: the catalog (res/raw/live_gifts.json) in the market view, paid from the
 * viewer's coins and sent to the room as CMD_GIFT; the room's echo shows it to the sender too.
 * When the coins are short it offers the pay screen and sends the gift once payment comes back.
 */
public class GiftController {
    /**
     * The screen must pass its onActivityResult here for this request code, or a waiting gift is
     * never sent.
     */
    public static final int REQUEST_PAY = 1101;
    private static final Gson gson = new Gson();

    private final Activity activity;
    private final LiveGiftMarketView marketView;
    private GiftInfo pendingGift;
    private LiveDialog payDialog;

    /** The listener hears sent gifts through the room session, not from here. */
    public GiftController(Activity activity, Context context, LiveHostListener listener,
            LiveGiftMarketView marketView) {
        this.activity = activity;
        this.marketView = marketView;
    }

    public void init() {
        InputStreamReader reader = new InputStreamReader(
                activity.getResources().openRawResource(R.raw.live_gifts));
        // The catalog is a JSON array of GiftInfo.
        marketView.setGifts(Arrays.asList(gson.fromJson(reader, GiftInfo[].class)));
        marketView.setBalance(Wallet.getBalance(MySelfInfo.getInstance().getId()));
    }

    public void showGiftMarket() {
        marketView.setBalance(Wallet.getBalance(MySelfInfo.getInstance().getId()));
        marketView.show();
    }

    public void sendGift(GiftInfo gift) {
        MySelfInfo me = MySelfInfo.getInstance();
        // Wallet.pay both checks and takes the coins. On false the gift waits for a payment
        // result.
        if (!Wallet.pay(me.getId(), gift.getPrice())) {
            pendingGift = gift;
            showPayPrompt();
            return;
        }
        // Cleared only once paid, so each payment result sends a waiting gift at most once.
        pendingGift = null;
        marketView.setBalance(Wallet.getBalance(me.getId()));
        LiveUserInfo sender = new LiveUserInfo();
        sender.setUserId(me.getId());
        sender.setNickname(me.getNickname());
        sender.setUserImage(me.getAvatar());
        // The host's charm rises by the gift's price.
        HostInfocharmCount anchor = new HostInfocharmCount();
        // The charm count travels with the gift. For example, charm 120 and a gift priced 30 send
        // 150.
        anchor.setCharmCount(CurLiveInfo.getCharmCount() + gift.getPrice());
        GiftWithUerInfo info = new GiftWithUerInfo();
        info.setUserInfo(sender);
        info.setGiftInfo(gift);
        info.setAnchorInfo(anchor);
        // Sent without waiting for a reply. The sender sees the gift only through the room's echo.
        LiveRoomSession.sendRoomCommand(LiveRoomSession.CMD_GIFT, gson.toJson(info));
    }

    /** Asks whether to top up; confirming opens the pay screen. */
    public void showPayPrompt() {
        // Built once and reused for every later prompt.
        if (payDialog == null) {
            payDialog = new LiveDialog(activity, R.layout.live_dialog);
            ((TextView) payDialog.findViewById(R.id.dialog_message_info)).setText(R.string.live_gift_pay_prompt);
            ((TextView) payDialog.findViewById(R.id.dialog_confirm)).setText(R.string.live_gift_top_up);
            ((TextView) payDialog.findViewById(R.id.dialog_cancel)).setText(R.string.live_gift_not_now);
            payDialog.setDialogListener(new LiveDialog.DialogListener() {
                @Override
                public void onCancel() {
                    goToPay();
                }
            });
        }
        // A second short payment while the prompt is open does not stack another dialog.
        if (!payDialog.isShowing()) {
            payDialog.show();
        }
    }

    public void goToPay() {
        try {
            activity.startActivityForResult(new Intent(Wallet.ACTION_PAY), REQUEST_PAY);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast(activity, R.string.live_gift_pay_unavailable);
        }
    }

    /** After a payment the balance is shown again and a gift that waited for it is sent. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled payment keeps pendingGift, so the gift goes out after a later successful
        // payment.
        if (requestCode == REQUEST_PAY && resultCode == Activity.RESULT_OK) {
            marketView.setBalance(Wallet.getBalance(MySelfInfo.getInstance().getId()));
            if (pendingGift != null) {
                // If coins are still short, this prompts again.
                sendGift(pendingGift);
            }
        }
    }
}
