/*
 * Builds a themed context for a view from its attributes: a theme overlay read from style
 * attributes wraps the context, and a theme set through android:theme or the app theme attribute
 * is then applied on top. The obtained TypedArrays are recycled right after reading.
 */
package app.theme2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import res.Attrs;

public abstract class ThemeUtils {
	/**
	 * Index order matters: android:theme is at 0 and the app attribute at 1, and readThemeResId
	 * reads them by these positions.
	 */
	private static final int[] themeAttrs = {android.R.attr.theme, Attrs.theme};
	private static final int[] appearanceAttrs = {Attrs.themeOverlay};

	private static int readThemeResId(Context context, AttributeSet attributeSet) {
		final TypedArray a = context.obtainStyledAttributes(attributeSet, themeAttrs);
		final int androidMainThemeId = a.getResourceId(0, 0);
		final int appMainThemeId = a.getResourceId(1, 0);
		a.recycle();
		// android:theme wins when both are set; the result is 0 when neither is.
		return androidMainThemeId == 0 ? appMainThemeId : androidMainThemeId;
	}

	private static int readStyleResId(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
		final TypedArray a = context.obtainStyledAttributes(attributeSet, appearanceAttrs, defStyleAttr, defStyleRes);
		final int appearanceResId = a.getResourceId(0, 0);
		a.recycle();
		return appearanceResId;
	}

	// Wraps the context with the overlay style unless it is already applied
	public static Context wrapWithTheme(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
		// The overlay comes from the attribute set, default style attribute and default style
		// resource; 0 means no overlay.
		final int appearanceResId = readStyleResId(context, attributeSet, defStyleAttr, defStyleRes);
		// A context that already wraps this exact overlay is returned as is, so repeated calls do
		// not stack the same overlay.
		boolean wrapped = context instanceof ContextThemeWrapper;
		if (wrapped) {
			wrapped = ((ContextThemeWrapper)context).getThemeResId() == appearanceResId;
		}
		if (appearanceResId == 0 || wrapped) {
			return context;
		}
		ContextThemeWrapper themedContext = new ContextThemeWrapper(context, appearanceResId);
		// The theme is read from the original context and attributes, not from the wrapped one.
		int themeResId = readThemeResId(context, attributeSet);
		if (themeResId != 0) {
			// force=true lets the explicit theme override values the overlay set.
			themedContext.getTheme().applyStyle(themeResId, true);
		}
		return themedContext;
	}
}
