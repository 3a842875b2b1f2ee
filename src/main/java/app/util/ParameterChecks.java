package app.util;

/**
 * Null checks for parameters that must not be null.
 */
public abstract class ParameterChecks {
    public static void checkNotNullParameter(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + name);
        }
    }
}
