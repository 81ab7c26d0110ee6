/*
 * Lets the user slide the topmost child sideways to reveal what lies beneath it. Touches flow
 * through onInterceptTouchEvent and onTouchEvent into track. track records the down point and
 * turns the gesture into a drag once it moves mainly sideways past the touch slop. It then moves
 * the content with the finger, and on release calls settle to animate it fully off or back. While
 * the content moves, the listener hears the drag fraction; it hears open or close when the
 * animation ends.
 */
package com.veldania.souyue.live.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The live page's root. A sideways drag slides its content layer (the last child in the layout
 * XML) off to the right to clear the screen ("open") and back ("close"); the layers below it stay.
 */
public class LiveDragLayout extends FrameLayout {
    public interface OnDragListener {
        void onOpen();

        void onDragging(float fraction);

        void onClose();
    }

    private final int touchSlop;
    private OnDragListener dragListener;
    private boolean dragEnabled = true;
    /**
     * Set only when a settle animation finishes, so it reflects the last completed state.
     */
    private boolean open;
    private View content;
    private float downX;
    private float downY;
    private float startX;
    private boolean dragging;

    public LiveDragLayout(Context context) {
        this(context, null);
    }

    public LiveDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Taken after inflation; without inflated children, content stays null and drags are
        // ignored.
        content = getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once track reports a drag, the layout takes the gesture away from the child views below
        // it.
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Claiming ACTION_DOWN here keeps the move events coming when no child consumed the down.
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && dragEnabled && content != null;
    }

    /** Follows a gesture; true once it is a sideways drag of the content layer. */
    private boolean track(MotionEvent ev) {
        if (!dragEnabled || content == null) {
            return false;
        }
        int width = getWidth();
        // Measured from the last down point; on the down event itself this value is stale and is
        // not used.
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Starting from the current offset lets a drag begin from the open position too.
                startX = content.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                }
                if (dragging && width > 0) {
                    // Clamped between 0 and the layout width: with width 1080, a start of 0 and dx
                    // of 300, the content sits at 300 and the listener gets about 0.28.
                    float x = Math.max(0, Math.min(width, startX + dx));
                    content.setTranslationX(x);
                    if (dragListener != null) {
                        dragListener.onDragging(x / width);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    float x = content.getTranslationX();
                    // Closed content opens when released past a quarter of the width; open content
                    // stays open only beyond three quarters, so pulling it back more than a
                    // quarter closes it. With width 1080 and the content closed, a release at 300
                    // exceeds 270 and opens.
                    settle(open ? x > width * 3 / 4f : x > width / 4f);
                    dragging = false;
                    // Consuming the release keeps the children from treating the drag as a tap.
                    return true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    private void settle(final boolean toOpen) {
        content.animate().translationX(toOpen ? getWidth() : 0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                open = toOpen;
                if (dragListener != null) {
                    if (toOpen) {
                        dragListener.onOpen();
                    } else {
                        dragListener.onClose();
                    }
                }
            }
        });
    }
}
