package app.injection;

public abstract class OptionalInfo {
    // Returns null when the class is missing at runtime.
    public static String describeOptional() {
        // The missing-class error is raised when this line first runs, so the try must enclose it.
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
        }

        return null;
    }
}
