// Stand-in for androidx.constraintlayout.widget.ConstraintSet (androidx can't be had here):
// copies the children's RelativeLayout rules, edits the top and bottom ones and applies them back.
package androidx.constraintlayout.widget;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Map;

public class ConstraintSet {

    public static final int TOP = 3;
    public static final int BOTTOM = 4;

    private final Map<Integer, ConstraintLayout.LayoutParams> params = new HashMap<>();
    private int parentId;

    public void clone(ConstraintLayout layout) {
        params.clear();
        parentId = layout.getId();
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getId() != View.NO_ID && child.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                params.put(child.getId(), new ConstraintLayout.LayoutParams((RelativeLayout.LayoutParams) child.getLayoutParams()));
            }
        }
    }

    public void clear(int viewId, int anchor) {
        ConstraintLayout.LayoutParams lp = params.get(viewId);
        if (lp == null) {
            return;
        }
        if (anchor == TOP) {
            lp.removeRule(RelativeLayout.BELOW);
            lp.removeRule(RelativeLayout.ALIGN_TOP);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.topMargin = 0;
        } else if (anchor == BOTTOM) {
            lp.removeRule(RelativeLayout.ABOVE);
            lp.removeRule(RelativeLayout.ALIGN_BOTTOM);
            lp.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.bottomMargin = 0;
        }
    }

    /**
     * Only TOP and BOTTOM start sides take effect, and other sides are silently ignored, unlike
     * ConstraintSet, which also connects left, right, start, end and baseline; an end side other
     * than the start side is read as the opposite edge (BELOW or ABOVE).
     */
    public void connect(int startId, int startSide, int endId, int endSide, int margin) {
        ConstraintLayout.LayoutParams lp = params.get(startId);
        if (lp == null) {
            return;
        }
        boolean toParent = endId == parentId;
        if (startSide == TOP) {
            lp.topMargin = margin;
            if (toParent) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else {
                lp.addRule(endSide == TOP ? RelativeLayout.ALIGN_TOP : RelativeLayout.BELOW, endId);
            }
        } else if (startSide == BOTTOM) {
            lp.bottomMargin = margin;
            if (toParent) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                lp.addRule(endSide == BOTTOM ? RelativeLayout.ALIGN_BOTTOM : RelativeLayout.ABOVE, endId);
            }
        }
    }

    public void applyTo(ConstraintLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            ConstraintLayout.LayoutParams lp = params.get(child.getId());
            if (lp != null) {
                child.setLayoutParams(new ConstraintLayout.LayoutParams(lp));
            }
        }
    }
}
