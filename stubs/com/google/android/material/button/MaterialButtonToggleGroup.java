// Stand-in for com.google.android.material.button.MaterialButtonToggleGroup (Material components can't
// be had here): a horizontal LinearLayout of buttons of which one is checked (shown selected); a tap or
// check(id) moves the check and the listeners hear both the unchecked and the checked button.
package com.google.android.material.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class MaterialButtonToggleGroup extends LinearLayout {

    /** Told when a button becomes checked or unchecked. */
    public interface OnButtonCheckedListener {
        void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked);
    }

    private final List<OnButtonCheckedListener> listeners = new ArrayList<>();
    private int checkedId = View.NO_ID;

    public MaterialButtonToggleGroup(Context context) {
        super(context);
    }

    public MaterialButtonToggleGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        child.setOnClickListener(v -> check(v.getId()));
        mark(child, child.getId() == checkedId);
    }

    public void addOnButtonCheckedListener(OnButtonCheckedListener listener) {
        listeners.add(listener);
    }

    public void removeOnButtonCheckedListener(OnButtonCheckedListener listener) {
        listeners.remove(listener);
    }

    public int getCheckedButtonId() {
        return checkedId;
    }

    public void check(int id) {
        if (id == checkedId) {
            return;
        }
        int previous = checkedId;
        checkedId = id;
        for (int i = 0; i < getChildCount(); i++) {
            mark(getChildAt(i), getChildAt(i).getId() == id);
        }
        for (OnButtonCheckedListener l : new ArrayList<>(listeners)) {
            if (previous != View.NO_ID) {
                l.onButtonChecked(this, previous, false);
            }
            l.onButtonChecked(this, id, true);
        }
    }

    private static void mark(View button, boolean checked) {
        button.setSelected(checked);
        if (button instanceof Checkable) {
            ((Checkable) button).setChecked(checked);
        }
    }
}
