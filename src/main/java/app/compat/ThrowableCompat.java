/*
 * Invokes Throwable.addSuppressed by reflection, and does nothing when the runtime lacks the
 * method; it also hands out a Kotlin fallback Random. The method lookup runs once, when
 * addSuppressedSafely first touches the nested holder class and so triggers its static
 * initializer.
 */
package app.compat;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;

/**
 * Calls Throwable.addSuppressed through reflection when the runtime provides it.
 */
public class ThrowableCompat {

    /**
     * Whatever the reflective call raises, including an InvocationTargetException wrapping the
     * real error, is rethrown unchanged and unchecked.
     */
    public void addSuppressedSafely(Throwable cause, Throwable exception) {
        try {
            Method method = SuppressedMethods.addSuppressedMethod;
            if (method != null)
            method.invoke(cause, exception);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public kotlin.random.Random createDefault() {
        return new kotlin.random.FallbackThreadLocalRandom();
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so nothing is checked at runtime. The RuntimeException return type
        // only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }

    private static final class SuppressedMethods {
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;
        public static final SuppressedMethods instance = new SuppressedMethods();

        static {
            Method[] methods = Throwable.class.getMethods();
            Method addSuppressed = null;
            for (Method method : methods) {
                // singleOrNull gives null unless there is exactly one parameter, so only the
                // one-argument Throwable overload matches. If no method matches, the field stays
                // null.
                if (method.getName().equals("addSuppressed")
                        && Throwable.class.equals(ArraysKt.singleOrNull(method.getParameterTypes()))) {
                    addSuppressed = method;
                    break;
                }
            }
            addSuppressedMethod = addSuppressed;
            Method getSuppressed = null;
            for (Method method : methods) {
                if (method.getName().equals("getSuppressed")) {
                    getSuppressed = method;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }

}
