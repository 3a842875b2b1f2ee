// Stand-in for androidx.core.util.Preconditions under its obfuscated name g_2 (androidx can't be had
// here): g = checkNotNull(T).
package androidx.core.util;

public final class g_2 {
    private g_2() {
    }

    public static <T> T g(T reference) {
        if (reference == null) throw new NullPointerException();
        return reference;
    }
}
