package com.veldania.souyue.live.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.view.ViewGroup;

import com.veldania.souyue.live.model.GiftWithUerInfo;

import live.ui.GiftAnimator;
import view.LiveHostListener;

/**
 * Bound by a live page once its IM room is joined; the binder plays the room's gifts, one after
 * another, on the page's gift layer.
 */
public class LiveGiftAndVideoParamServices extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Each call makes a binder with no animator. attach must run before showGift, or showGift
        // throws NullPointerException.
        return new GiftServiceBinder();
    }

    public static class GiftServiceBinder extends Binder {
        private GiftAnimator giftAnimator;
        private LiveHostListener listener;

        /** Gifts are played on giftLayout from now on. */
        public void attach(Context context, ViewGroup giftLayout) {
            giftAnimator = new GiftAnimator(context, giftLayout);
        }

        /** The page whose room the gifts come from. */
        public void setListener(LiveHostListener listener) {
            this.listener = listener;
        }

        /** Queues the gift and starts playing, unless a gift is already playing. */
        public void showGift(GiftWithUerInfo gift) {
            // The gift is queued first, so startNext finds it when nothing is playing.
            giftAnimator.enqueue(gift);
            giftAnimator.startNext();
        }
    }
}
