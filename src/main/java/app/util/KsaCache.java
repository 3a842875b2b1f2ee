package app.util;

import android.content.Context;

/**
 * How often the offer to set up the biometric login was shown (0..3), kept in the app's
 * preferences.
 */
public abstract class KsaCache {
    public static int getKsa(Context context) {
        return context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).getInt("ksa", 0);
    }

    public static void setKsa(Context context, int value) {
        context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit().putInt("ksa", value).commit();
    }
}
