/*
 * Lets an animator drive one alpha value across every direct child of a ViewGroup through the
 * single CHILDREN_ALPHA property. The value is kept in a view tag, so get returns the last value
 * set, or 1 before any set. Children added later keep their own alpha.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import dortavel.randstad.com.dortavel.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA
            = new ChildrenAlphaProperty("childrenAlpha");

    private ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    public Float getChildrenAlpha(ViewGroup viewGroup) {
        Float alpha = (Float) viewGroup.getTag(R.id.children_alpha_tag);
        if (alpha != null) {
            return alpha;
        }
        return 1f;
    }

    public void setChildrenAlpha(ViewGroup viewGroup, Float alpha) {
        // Unboxing first means a null alpha throws before the tag changes.
        float value = alpha;
        viewGroup.setTag(R.id.children_alpha_tag, alpha);
        int count = viewGroup.getChildCount();
        for (int i = 0; i < count; i++) {
            viewGroup.getChildAt(i).setAlpha(value);
        }
    }

    @Override
    public Float get(ViewGroup viewGroup) {
        return getChildrenAlpha(viewGroup);
    }

    @Override
    public void set(ViewGroup viewGroup, Float value) {
        setChildrenAlpha(viewGroup, value);
    }
}
