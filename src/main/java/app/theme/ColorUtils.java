package app.theme;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

import app.style.ThemeResolver;

/**
 * Methods for changing colors at runtime and also resolving theme colors.
 */
public abstract class ColorUtils
{
   /**
    * Scale the alpha of a color.
    *
    * @param color Color value
    * @param alpha Alpha value [0 - 255] the existing alpha is multiplied with
    * @return The color with the scaled alpha setting
    */
   public static int withAlpha(int color, int alpha)
   {
      // Scales rather than replaces alpha, using integer division: existing 200 with alpha 128
      // gives 200*128/255 = 100.
      return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
   }

   /**
    * Resolve color attribute from theme to value. The result will be a resolved value, like
    * <ul>
    * <li>#FF000000
    * <li>#00000000
    * <li>#ffff0000
    * </ul>
    *
    * @param context A valid Android context
    * @param attrId Attribute the resolve
    * @param defaultValue A default value to be used if resolve fails
    * @return Resolved color or {@code defaultValue}
    */
   public static int resolveColorAttr(Context context, @AttrRes int attrId, @ColorInt int defaultValue)
   {
      // A null result from the resolver means the attribute was not found, so the default is used.
      TypedValue value = ThemeResolver.resolveAttr(context, attrId);
      if (value != null)
         return value.data;

      return defaultValue;
   }

   /**
    * Resolve a color by its name.
    */
   @ColorInt
   public static int resolveColorByName(Context context, int defaultStyle, String name)
   {
      return ThemeResolver.resolveColorByName(context, defaultStyle, name);
   }

   /**
    * Look up the theme color for an attribute on the given view.
    */
   @ColorInt
   public static int getViewThemeColor(View view, @AttrRes int attrColorId)
   {
      return ThemeResolver.getViewThemeColor(view, attrColorId);
   }

   /**
    * Resolve a color attribute from the theme of the view's context.
    *
    * @param view Valid view
    * @param attr Theme attribute
    * @param defaultColor Default fallback color if attr cannot be found.
    * @return Color or fallback value.
    */
   @ColorInt
   public static int getViewColorOrDefault(View view, @AttrRes int attr, @ColorInt int defaultColor)
   {
      return resolveColorAttr(view.getContext(), attr, defaultColor);
   }

   /**
    * Only fully transparent black is excluded outright; other colors count as light when luminance
    * exceeds 0.5 on the 0 to 1 scale.
    */
   public static boolean isLight(@ColorInt int color)
   {
      return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5d;
   }

   public static int compositeColors(@ColorInt int bgcolor, @ColorInt int fgcolor)
   {
      // The androidx method takes the foreground first, so the arguments are swapped here to keep
      // background first.
      return androidx.core.graphics.ColorUtils.compositeColors(fgcolor, bgcolor);
   }

   /**
    * @param bgcolor Background color
    * @param fgcolor Forground color with alpha value
    * @param alpha Alpha value to affect fgcolor: [0.0 - 1.0]
    */
   public static int blendColors(@ColorInt int bgcolor, @ColorInt int fgcolor, float alpha)
   {
      // The foreground's own alpha is scaled: 255 with alpha 0.4 rounds to 102. setAlphaComponent
      // rejects results outside 0 to 255.
      return compositeColors(bgcolor, androidx.core.graphics.ColorUtils.setAlphaComponent(fgcolor, Math.round(Color.alpha(fgcolor) * alpha)));
   }

   public static int blendViewColors(View view, @AttrRes int bgcolorId, @AttrRes int fgcolorId, float alpha)
   {
      // Both colors come from the view's theme before blending.
      int bgcolor = getViewThemeColor(view, bgcolorId);
      int fgcolor = getViewThemeColor(view, fgcolorId);

      return blendColors(bgcolor, fgcolor, alpha);
   }
}
