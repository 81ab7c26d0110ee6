/*
 * Shows the gift catalog in a four-column grid above a footer holding the coin balance and a
 * top-up link. Gift taps and top-up taps are forwarded to the listener set in init. show and hide
 * change this view and its bound overlay together and then report the new state to the listener.
 * Callers must feed the catalog with setGifts and the coin balance with setBalance.
 */
package com.veldania.souyue.live.views.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.souyue.live.R;
import com.veldania.souyue.live.model.GiftInfo;

import java.util.ArrayList;
import java.util.List;

import view.LiveMemberListener;

/**
 * The gift market: the gift catalog as a grid, with the viewer's coins and a top-up link. It sits
 * in the gift market layout, an overlay that is shown with it; a tap on the overlay outside the
 * market hides both. Tapping a gift hands it to the listener's sendGift.
 */
public class LiveGiftMarketView extends LinearLayout {
    /**
     * Own copy of the catalog; setGifts replaces its contents, and the adapter and the grid taps
     * read from it by position.
     */
    private final List<GiftInfo> gifts = new ArrayList<>();
    private final TextView balanceView;
    private LiveMemberListener listener;
    /**
     * The overlay whose visibility follows the market; null until init or bindLayout is called.
     */
    private View layout;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return gifts.size();
        }

        @Override
        public GiftInfo getItem(int position) {
            return gifts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, with only its text reset; a new row gets the
            // shared padding and white text.
            TextView item = convertView != null ? (TextView) convertView : text(Gravity.CENTER);
            GiftInfo gift = gifts.get(position);
            // Two lines: the gift's name, then its price through the live_gift_price format.
            item.setText(gift.getGiftName() + "\n"
                    + getResources().getString(R.string.live_gift_price, gift.getPrice()));
            return item;
        }
    };

    public LiveGiftMarketView(Context context) {
        this(context, null);
    }

    public LiveGiftMarketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xE6202020);
        setClickable(true); // taps on the market itself do not reach the overlay
        GridView grid = new GridView(context);
        grid.setNumColumns(4);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.sendGift(gifts.get(position));
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout footer = new LinearLayout(context);
        balanceView = text(Gravity.START);
        // Weight 1 lets the balance take the row's spare width, pushing the top-up link to the
        // end.
        footer.addView(balanceView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        TextView topUp = text(Gravity.END);
        topUp.setId(R.id.live_gift_top_up);
        topUp.setText(R.string.live_gift_top_up);
        topUp.setTextColor(0xFFFFC83D);
        topUp.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.gotoPay();
                }
            }
        });
        footer.addView(topUp);
        addView(footer);
    }

    /**
     * Builds a white text view with 10 dp of padding on every side; at density 3 that is 30
     * pixels.
     */
    private TextView text(int gravity) {
        TextView view = new TextView(getContext());
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setGravity(gravity);
        view.setTextColor(Color.WHITE);
        return view;
    }

    /** The viewer's page: it gets the taps and the showing state. */
    public void init(LiveMemberListener listener, View layout) {
        this.listener = listener;
        // layout must not be null, since bindLayout sets a click listener on it.
        bindLayout(layout);
    }

    public void bindLayout(View layout) {
        this.layout = layout;
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach the grid until
     * setGifts is called again; a null catalog throws.
     */
    public void setGifts(List<GiftInfo> catalog) {
        gifts.clear();
        gifts.addAll(catalog);
        adapter.notifyDataSetChanged();
    }

    public void setBalance(long coins) {
        // The coin count fills the live_gift_balance format.
        balanceView.setText(getResources().getString(R.string.live_gift_balance, coins));
    }

    public void show() {
        setShowing(true);
    }

    public void hide() {
        setShowing(false);
    }

    /**
     * Changes the market and its overlay together, then tells the listener, so the listener's
     * showing flag matches the screen; with no overlay bound, only the market changes.
     */
    private void setShowing(boolean showing) {
        setVisibility(showing ? VISIBLE : GONE);
        if (layout != null) {
            layout.setVisibility(showing ? VISIBLE : GONE);
        }
        if (listener != null) {
            listener.isGiftMarketShowing(showing);
        }
    }
}
