package dortavel.randstad.com.dortavel.classes;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import swipe.layout.SwipeLayoutResourceProvider;

/**
 * Base of the swipe list adapters: each row is built by generateView and filled by fillValues.
 * A row is built anew for every position, because the subclasses pick the layout and wire the
 * swipe buttons per position at creation. The swipe layouts of the rows are kept so that
 * closeAllItems can close them.
 */
public abstract class ModBaseSwipeAdapter extends BaseAdapter implements SwipeLayoutResourceProvider {
    private final Set<SwipeLayout> swipeLayouts = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = generateView(position, parent);
        View swipe = v.findViewById(getSwipeLayoutResourceId(position));
        if (swipe instanceof SwipeLayout) {
            swipeLayouts.add((SwipeLayout) swipe);
        }
        fillValues(position, v);
        return v;
    }

    /**
     * Slides every open row of this list back.
     */
    public void closeAllItems() {
        for (SwipeLayout layout : swipeLayouts) {
            layout.close();
        }
    }
}
