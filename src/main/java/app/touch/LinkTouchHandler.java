/*
 * Holds a link listener and two handle listeners and forwards link events to the link listener.
 * The other touch, size, progress, scroll, state and error callbacks, and the setters for gesture
 * listeners, do nothing.
 */
package app.touch;

import android.view.MotionEvent;

import app.event.LinkEvent;
import app.link.LinkEventListener;

public class LinkTouchHandler {
    private LinkEventListener linkListener;
    private LayerDrawnListener leftHandle;
    private LayerDrawnListener rightHandle;

    public void onTouchDown(MotionEvent event) {
    }

    public void onSizeChanged(int w, int h) {
    }

    public boolean onTouchUp(MotionEvent e) {
        return false;
    }

    public void onProgressChanged(int pg, float progress) {
    }

    public void onPageScrolled(int index) {
    }

    /**
     * Events are dropped while no listener is set, and setLinkListener(null) turns forwarding off
     * again.
     */
    public void onLinkEvent(LinkEvent event) {
        if (linkListener != null) {
            linkListener.handleLinkEvent(event);
        }
    }

    /**
     * Always returns false, and no error is handled here.
     */
    public boolean onErrorEvent(int code, Throwable cause) {
        return false;
    }

    public void onStateChanged(int state) {
    }

    /**
     * Always returns null. setScrollListener does not store its argument either.
     */
    public ServiceFragment getGestureDetector() {
        return null;
    }

    public void setLinkListener(LinkEventListener linkListener) {
        this.linkListener = linkListener;
    }

    /**
     * The handle getters return whatever the setters last stored, or null by default.
     */
    public LayerDrawnListener getLeftHandle() {
        return this.leftHandle;
    }

    public void setLeftHandle(LayerDrawnListener leftHandle) {
        this.leftHandle = leftHandle;
    }

    public LayerDrawnListener getRightHandle() {
        return this.rightHandle;
    }

    public void setRightHandle(LayerDrawnListener rightHandle) {
        this.rightHandle = rightHandle;
    }

    public void setScrollListener(ServiceFragment scrollListener) {
    }

    public void setFlingListener(FlingListener flingListener) {
    }

    public void setSwipeListener(CancelReasonDialog swipeListener) {
    }

    public void setPinchListener(ApiClient pinchListener) {
    }

    public void setRotateListener(ProfileFragment rotateListener) {
    }

    public void setHoverListener(HoverListener hoverListener) {
    }

    public void setLongPressListener(DisclaimerDialog longPressListener) {
    }

    public void setDoubleTapListener(DoubleTapListener doubleTapListener) {
    }
}
