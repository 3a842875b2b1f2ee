/*
 * Creates a View by reflection from a fully qualified class name, preferring the (Context,
 * AttributeSet) constructor and falling back to (Context).
 */
package app.view.inflate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

public final class ViewInflater implements app.inflation.ViewCreator {
    /**
     * Shared marker instance. ConstructorMarker's constructor is private, so only code inside
     * ViewInflater can create more.
     */
    public static final ConstructorMarker DEFAULT_INSTANCE = new ConstructorMarker();
    private static final Class[] CONSTRUCTOR_SIGNATURE_1 = {Context.class};
    private static final Class[] CONSTRUCTOR_SIGNATURE_2 = {Context.class, AttributeSet.class};

    public static final class ConstructorMarker {
        private ConstructorMarker() {
        }
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
        try {
            // name must be a loadable class that extends View. Otherwise asSubclass throws
            // ClassCastException, which is rethrown below rather than logged.
            Class clazz = Class.forName(name).asSubclass(View.class);
            Constructor constructor;
            Object[] objArr;
            try {
                Class[] clsArr = CONSTRUCTOR_SIGNATURE_2;
                // getConstructor finds only public constructors. A view without a public
                // constructor of either signature fails with NoSuchMethodException in the
                // fallback, which is logged and yields null.
                constructor = clazz.getConstructor(Arrays.copyOf(clsArr, clsArr.length));
                objArr = new Object[]{context, attributeSet};
            } catch (NoSuchMethodException e) {
                Class[] clsArr2 = CONSTRUCTOR_SIGNATURE_1;
                constructor = clazz.getConstructor(Arrays.copyOf(clsArr2, clsArr2.length));
                // The fallback passes only the context, so layout attributes never reach such
                // views.
                objArr = new Context[]{context};
            }
            constructor.setAccessible(true);
            return (View) constructor.newInstance(Arrays.copyOf(objArr, objArr.length));
        } catch (Exception e) {
            // The five reflection failures are printed and yield null. A constructor that throws
            // arrives wrapped in InvocationTargetException and is handled the same way.
            if (e instanceof ClassNotFoundException) {
                e.printStackTrace();
            } else if (e instanceof NoSuchMethodException) {
                e.printStackTrace();
            } else if (e instanceof IllegalAccessException) {
                e.printStackTrace();
            } else if (e instanceof InstantiationException) {
                e.printStackTrace();
            } else if (e instanceof InvocationTargetException) {
                e.printStackTrace();
            } else {
                throw rethrow(e);
            }
            return null;
        }
    }

    // Rethrows the given throwable unchanged without declaring checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
