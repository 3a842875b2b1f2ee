// Stand-in for io.github.inflationx.viewpump.Interceptor (the library can't be had here):
// a hook that sees each view ViewPump's inflater has just created.
package io.github.inflationx.viewpump;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public interface Interceptor {
    /** Returns the view to use in place of the one just created (usually the same view). */
    View intercept(View view, Context context, AttributeSet attrs);
}
