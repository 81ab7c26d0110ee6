package com.veldania.souyue.live.views.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The cover shown while a live loads or the host is away: the host's image, dimmed, with a line
 * of text over it. Hidden until setLoadingView shows it.
 */
public class LiveBlurImageLoadingView extends FrameLayout {
    private final ImageView imageView;
    private final TextView textView;

    public LiveBlurImageLoadingView(Context context) {
        this(context, null);
    }

    public LiveBlurImageLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.DKGRAY);
        setVisibility(GONE);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A black filter at alpha 160 of 255 darkens the image so the white text stays readable.
        imageView.setColorFilter(Color.argb(160, 0, 0, 0));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /** Shows (with the image at imageUrl, if any, and text) or hides the cover. */
    public void setLoadingView(int visibility, String imageUrl, String text) {
        setVisibility(visibility);
        textView.setText(text);
        ImageLoader loader = ImageLoader.getInstance();
        // When ImageLoader is not initialised, loading is skipped and the cover shows only the
        // background and the text.
        if (loader.isInited()) {
            // Any load still running for this view is cancelled first, so an older URL cannot land
            // after the new image or after hiding.
            loader.cancelDisplayTask(imageView);
        }
        // Cleared on every call, so hiding or a null URL never leaves the previous image behind.
        imageView.setImageDrawable(null);
        if (visibility == View.VISIBLE && imageUrl != null && loader.isInited()) {
            loader.displayImage(imageUrl, imageView);
        }
    }
}
