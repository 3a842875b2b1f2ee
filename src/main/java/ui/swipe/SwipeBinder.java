/*
 * Hooks per-row swipe tracking into SwipeLayout views of a BaseAdapter-backed list.
 */
package ui.swipe;

import android.view.View;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

/**
 * Binder来进行SwipeItem的绑定
 */
public class SwipeBinder extends BaseSwipeHelper {
    protected BaseAdapter adapter;

    public SwipeBinder(BaseAdapter adapter) {
        super(adapter);
        this.adapter = adapter;
    }

    /**
     * For each bound row, finds the SwipeLayout by the id for its position and throws if it is
     * absent. It then adds fresh drag and layout listeners for that position, stores them in a tag
     * under the same id, and records the layout in the inherited swipeLayouts collection.
     */
    @Override
    public void bindSwipeLayout(View convertView, int position) {
        int swipeId = getSwipeLayoutId(position);
        SwipeStateListener stateListener = new SwipeStateListener(position);

        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(swipeId);
        if (swipeLayout == null) {
            throw new IllegalStateException("can not find SwipeLayout in target view");
        }
        SwipeDragListener dragListener = new SwipeDragListener(position);
        swipeLayout.addSwipeListener(dragListener);
        swipeLayout.addOnLayoutListener(stateListener);
        swipeLayout.setTag(swipeId, new SwipeViewHolderTag(position, dragListener, stateListener));
        swipeLayouts.add(swipeLayout);
    }
}
