package app.util;

import android.content.Context;

/**
 * The app's native key store. No native library is shipped with this build, and the app's code
 * keeps nothing in the store, so loading, opening and closing it do nothing.
 */
public abstract class SecureKeyValueStore {
    public static void loadNativeLibrary(Context context) {
    }

    public static void openDatabase(Context context) {
    }

    public static void closeDatabase(Context context) {
    }
}
