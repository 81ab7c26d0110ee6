/*
 * Draws each heart as a coloured oval in a new ImageView at the bottom centre. One property
 * animation moves it to the top while it drifts sideways and fades. The view removes itself when
 * the animation ends, so hearts never stay as children.
 */
package com.veldania.souyue.live.views.customviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Floats hearts: each one rises from the bottom centre, drifts sideways, fades out and is removed.
 */
public class HeartLayout extends FrameLayout {
    private final Random random = new Random();

    public HeartLayout(Context context) {
        super(context);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Floats one heart; its colour follows the given key (the sender), so senders differ. */
    public void addHeart(String key) {
        // The heart's diameter is 28 dp; at density 2 that is 56 pixels.
        int size = (int) (28 * getResources().getDisplayMetrics().density);
        GradientDrawable heart = new GradientDrawable();
        heart.setShape(GradientDrawable.OVAL);
        // The hue is the key's hash with its sign bit cleared, modulo 360, so it lies between 0
        // and 359: a hash of 400 gives hue 40, and a null key gives hue 0.
        heart.setColor(Color.HSVToColor(new float[] {
                ((key == null ? 0 : key.hashCode()) & 0x7fffffff) % 360, 0.7f, 1f}));
        final ImageView view = new ImageView(getContext());
        view.setImageDrawable(heart);
        addView(view, new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        // Rising by the layout height minus the heart's size puts the heart's top at the layout's
        // top; the sideways drift is random, between minus and plus one heart width.
        view.animate().translationY(size - getHeight()).translationX((random.nextFloat() - 0.5f) * 2 * size)
                .alpha(0f).setDuration(2500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        removeView(view);
                    }
                });
    }
}
