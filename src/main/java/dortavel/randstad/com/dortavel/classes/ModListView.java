/*
 * A ListView whose over-scroll hooks only log. One hook forwards the over-scroll values to an
 * optional listener.
 */
package dortavel.randstad.com.dortavel.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class ModListView extends ListView {

    // Interface for listening overscrolling
    public interface OverScrollListener {
        public void onOverScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }
    private OverScrollListener mOverScrollListener = null;

    // constructors
    public ModListView(Context context) {
        // The constructors chain down to the three-argument one, using null attributes and style 0
        // as defaults.
        this(context, null);
    }

    public ModListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ModListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The superclass is not called here, so this hook does not change the list's scroll
        // position. The values are logged and handed on only when a listener is present.
        Log.i("overScrolling", "overScrolling is " + scrollY);
        if (mOverScrollListener != null) {
            mOverScrollListener.onOverScroll(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        Log.d("", "overScrollBy");
        // Returns true on every call and skips the base implementation, so the base over-scroll
        // computation and clamping never run through this path.
        return true;
    }
}
