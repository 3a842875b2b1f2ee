/*
 * A ScrollView that checks two positions on every scroll change: whether the viewport has reached
 * the bottom of its last child, and whether the vertical offset is at the top. It reports each
 * case to one optional listener and then runs the base scroll handling. The listener is held in a
 * single field and replaced by each call to the setter.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {
    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractiveScrollView(Context context) {
        super(context);
    }

    //Tracking and detecting the scroll effects
    public interface OnBottomReachedListener {
        void onBottomReached();
        void onTopReached();
    }

    OnBottomReachedListener mListener;
    public OnBottomReachedListener getOnBottomReachedListener() {
        return mListener;
    }

    public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
        mListener = onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The last child is taken as the content whose bottom edge is tested, so the view needs at
        // least one child when scrolling happens.
        View view = getChildAt(getChildCount() - 1);
        // Example: child bottom 2000, view height 800 and scrollY 1200 give diff 0, so the bottom
        // callback fires. Any other offset gives a nonzero diff and no call.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));

        if (diff == 0) {
            if (mListener != null) {
                mListener.onBottomReached();
            }
        }

        // t is the new vertical offset. When the child's bottom equals the view height, both
        // callbacks fire in the same call at offset 0.
        if (t == 0) {
            if (mListener != null) {
                mListener.onTopReached();
            }
        }

        // The base handler runs after the listener callbacks, so listeners see the new offset
        // before the superclass reacts to it.
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
