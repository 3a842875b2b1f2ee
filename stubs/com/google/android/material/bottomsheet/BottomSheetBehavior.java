// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior (Material components can't
// be had here): the state of a sheet view; expanded shows it, hidden hides it, and callbacks hear it.
package com.google.android.material.bottomsheet;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class BottomSheetBehavior<V extends View> {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_HIDDEN = 5;

    /** Told of the sheet's state changes and slides. */
    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }

    private static final Map<View, BottomSheetBehavior<?>> BEHAVIORS = new WeakHashMap<>();

    private final V view;
    private final List<BottomSheetCallback> callbacks = new ArrayList<>();
    private int state = STATE_EXPANDED;

    private BottomSheetBehavior(V view) {
        this.view = view;
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<?> behavior = BEHAVIORS.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior<>(view);
            BEHAVIORS.put(view, behavior);
        }
        return (BottomSheetBehavior<V>) behavior;
    }

    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        view.setVisibility(state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        for (BottomSheetCallback callback : new ArrayList<>(callbacks)) {
            callback.onSlide(view, state == STATE_HIDDEN ? -1f : 1f);
            callback.onStateChanged(view, state);
        }
    }

    /** addBottomSheetCallback under its obfuscated name. */
    public void v0(BottomSheetCallback callback) {
        callbacks.add(callback);
    }
}
