// Stand-in for com.daimajia.swipe.SwipeLayout (the swipe layout library can't be had here): a FrameLayout
// whose last child (the surface) slides left under a horizontal drag to reveal the first child (the
// bottom view) laid at its right edge; it opens past half the bottom view's width and tells its listeners.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /** Told when the surface starts and ends opening or closing. */
    public interface SwipeListener {
        /**
         * The library's listener also has onUpdate and onHandRelease, which this stub neither
         * declares nor calls.
         */
        default void onStartOpen(SwipeLayout layout) {
        }

        default void onOpen(SwipeLayout layout) {
        }

        default void onStartClose(SwipeLayout layout) {
        }

        default void onClose(SwipeLayout layout) {
        }
    }

    /** Told after each layout pass. */
    public interface OnLayout {
        void onLayout(SwipeLayout layout);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private final List<OnLayout> layoutListeners = new ArrayList<>();
    private final int touchSlop;
    private boolean swipeEnabled = true;
    private boolean open;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
        // Disabling here also shuts an open surface, whereas the library's setSwipeEnabled only
        // stops new swipes.
        if (!enabled && open) {
            settle(false);
        }
    }

    /** Slides the surface back over the bottom view. */
    public void close() {
        if (getChildCount() > 0) {
            settle(false);
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void addOnLayoutListener(OnLayout listener) {
        layoutListeners.add(listener);
    }

    private View surface() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View bottom() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View under = bottom();
        if (under != null) {
            int width = right - left;
            under.layout(width - under.getMeasuredWidth(), 0, width, bottom - top);
        }
        for (OnLayout l : new ArrayList<>(layoutListeners)) {
            l.onLayout(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || bottom() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = surface().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                        if (open) {
                            l.onStartClose(this);
                        } else {
                            l.onStartOpen(this);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnabled || bottom() == null) {
            return super.onTouchEvent(ev);
        }
        int reveal = bottom().getWidth();
        float translation = Math.max(-reveal, Math.min(0, startTranslation + ev.getX() - downX));
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = surface().getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                surface().setTranslationX(translation);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // A tap (no drag) on a closed row is the row's click, as with the library.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && !open && Math.abs(ev.getX() - downX) < touchSlop) performClick();
                // Only the drag distance decides here, with no regard to fling speed, unlike the
                // library, which also weighs the release velocity.
                settle(translation < -reveal / 2f);
                return true;
            default:
                return true;
        }
    }

    private void settle(boolean toOpen) {
        View under = bottom();
        // The surface snaps to its end place with no animation here, while the library slides it
        // there.
        surface().setTranslationX(toOpen && under != null ? -under.getWidth() : 0);
        if (toOpen != open) {
            open = toOpen;
            for (SwipeListener l : new ArrayList<>(swipeListeners)) {
                if (toOpen) {
                    l.onOpen(this);
                } else {
                    l.onClose(this);
                }
            }
        }
    }
}
