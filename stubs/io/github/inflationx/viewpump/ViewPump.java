// Stand-in for io.github.inflationx.viewpump.ViewPump (the library can't be had here):
// holds the interceptors that ViewPumpContextWrapper's inflater runs on each created view.
package io.github.inflationx.viewpump;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ViewPump {
    private static ViewPump current;

    private final List<Interceptor> interceptors;

    private ViewPump(List<Interceptor> interceptors) {
        this.interceptors = interceptors;
    }

    public static void init(ViewPump viewPump) {
        current = viewPump;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Runs the interceptors of the installed ViewPump over a newly created view. */
    static View intercept(View view, Context context, AttributeSet attrs) {
        if (current == null) return view;
        for (Interceptor interceptor : current.interceptors) {
            view = interceptor.intercept(view, context, attrs);
        }
        return view;
    }

    public static final class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public ViewPump build() {
            return new ViewPump(new ArrayList<>(interceptors));
        }
    }
}
