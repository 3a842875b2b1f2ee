// Stand-in for io.github.inflationx.calligraphy3.CalligraphyInterceptor (the library can't be had here):
// sets the font asset (the view's font attribute, else the default path) on every inflated TextView.
package io.github.inflationx.calligraphy3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import io.github.inflationx.viewpump.Interceptor;

import java.util.HashMap;
import java.util.Map;

public final class CalligraphyInterceptor implements Interceptor {
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private final CalligraphyConfig config;

    public CalligraphyInterceptor(CalligraphyConfig config) {
        this.config = config;
    }

    @Override
    public View intercept(View view, Context context, AttributeSet attrs) {
        if (!(view instanceof TextView)) return view;
        String path = config.defaultFontPath;
        // Only the view's own XML attributes are read for its font here, unlike Calligraphy, which
        // also looks in the view's style, text appearance and theme before falling back to the
        // default path.
        if (config.fontAttrId != 0 && attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{config.fontAttrId});
            String own = a.getString(0);
            a.recycle();
            if (own != null) path = own;
        }
        if (path == null) return view;
        TextView textView = (TextView) view;
        Typeface typeface = typeface(context, path);
        Typeface old = textView.getTypeface();
        textView.setTypeface(typeface, old == null ? Typeface.NORMAL : old.getStyle());
        return view;
    }

    private static synchronized Typeface typeface(Context context, String path) {
        Typeface typeface = TYPEFACES.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            TYPEFACES.put(path, typeface);
        }
        return typeface;
    }
}
