/*
 * Extends s_2 with an optional button tint built from three theme colors. The constructor reads
 * its attributes through a context wrapped with the default style. It applies an explicit tint
 * attribute at once but only stores the theme-color flag. onAttachedToWindow then applies the
 * theme tint when that flag is set, and setUseMaterialThemeColors switches it on or off at any
 * time. The color list is built once per instance and then reused.
 */
package checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.s_2;
import androidx.core.widget.c_2;

import com.google.android.material.internal.m_2;

import app.ids.Attrs;
import app.ids.Styleables;
import app.ids.Styles;
import app.resources.ResourceUtils;
import app.theme.ColorUtils;
import app.theme2.ThemeUtils;

public class MaterialThemeCheckBox extends s_2 {

    /**
     * ColorStateList matches these rows in order, so each index here must line up with the colors
     * array; a negative attribute means that state must be absent.
     */
    private static final int[][] tintStates = new int[][] {
            new int[] {android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[] {-android.R.attr.state_enabled, -android.R.attr.state_checked}};

    private static final int defaultStyle = Styles.checkBoxDefault;
    private ColorStateList themeTintList;
    private boolean useMaterialThemeColors;

    public MaterialThemeCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, Attrs.checkboxStyle);
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        // Colors are read from the theme on the first call only; every later call returns the same
        // list.
        if (themeTintList == null) {
            int colorControlActivated = ColorUtils.getViewThemeColor(this, Attrs.colorControlActivated);
            int colorOnSurface = ColorUtils.getViewThemeColor(this, Attrs.colorOnSurface);
            int colorSurface = ColorUtils.getViewThemeColor(this, Attrs.colorSurface);

            // Weights 1.0, 0.54 and 0.38 go to blendColors with the surface color first; both
            // disabled rows share the 0.38 result.
            int colorChecked = ColorUtils.blendColors(colorSurface, colorControlActivated, 1.0F);
            int colorUnchecked = ColorUtils.blendColors(colorSurface, colorOnSurface, 0.54F);
            int colorDisabled = ColorUtils.blendColors(colorSurface, colorOnSurface, 0.38F);

            int colors[] = new int[tintStates.length];
            colors[0] = colorChecked;
            colors[1] = colorUnchecked;
            colors[2] = colorDisabled;
            colors[3] = colorDisabled;

            themeTintList = new ColorStateList(tintStates, colors);
        }
        return themeTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The theme colors are applied again here only when the flag is set and c_2.b returns null
        // for this view.
        if (useMaterialThemeColors && c_2.b(this) == null) {
            setUseMaterialThemeColors(true);
        }
    }


    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        if (useMaterialThemeColors) {
            c_2.c(this, getMaterialThemeColorsTintList());
        } else {
            c_2.c(this, null);
        }
    }

    public MaterialThemeCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(
                ThemeUtils.wrapWithTheme(context, attrs, defStyleAttr, defaultStyle),
                attrs,
                defStyleAttr
        );

        // Ensure we are using the correctly themed context rather than the context that was passed in.
        context = getContext();

        TypedArray a =
                m_2.h(
                        context,
                        attrs,
                        Styleables.checkBox,
                        defStyleAttr,
                        defaultStyle);

        if (a.hasValue(Styleables.checkBoxButtonTint)) {
            c_2.c(this, ResourceUtils.getColorStateList(context, a, Styleables.checkBoxButtonTint));
        }

        // The flag is only stored here; the theme tint itself is applied from onAttachedToWindow.
        useMaterialThemeColors = a.getBoolean(Styleables.checkBoxUseMaterialThemeColors, false);

        // This comes after the last read, and the TypedArray must not be touched past this point.
        a.recycle();
    }

}
