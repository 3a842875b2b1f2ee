// Stand-in for io.github.inflationx.viewpump.ViewPumpContextWrapper (the library can't be had here):
// its LayoutInflater creates each view itself and hands it through ViewPump's interceptors.
package io.github.inflationx.viewpump;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

public final class ViewPumpContextWrapper extends ContextWrapper {
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

    private LayoutInflater inflater;

    private ViewPumpContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return new ViewPumpContextWrapper(base);
    }

    @Override
    public Object getSystemService(String name) {
        if (!LAYOUT_INFLATER_SERVICE.equals(name)) return super.getSystemService(name);
        if (inflater == null) {
            // Unlike ViewPump, which wraps any factory already set on the inflater so that factory
            // still creates the view, this stub installs its own Factory2 and creates every view
            // itself.
            inflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
            inflater.setFactory2(new PumpFactory(inflater));
        }
        return inflater;
    }

    /** Creates the view the way LayoutInflater would, then runs the interceptors; null leaves it to the inflater. */
    private static final class PumpFactory implements LayoutInflater.Factory2 {
        private final LayoutInflater inflater;

        PumpFactory(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            if (name.equals("fragment")) return null;
            View view = create(name, context, attrs);
            return view == null ? null : ViewPump.intercept(view, context, attrs);
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }

        private View create(String name, Context context, AttributeSet attrs) {
            if (name.indexOf('.') >= 0) {
                try {
                    return inflater.createView(context, name, null, attrs);
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
            for (String prefix : PREFIXES) {
                try {
                    return inflater.createView(context, name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            return null;
        }
    }
}
