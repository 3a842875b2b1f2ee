package app.util;

import android.content.Context;

/**
 * The language the user chose ("de-DE", "en", "pl-PL", "tr-TR"), sent as CultureCode with every
 * request; German until one is chosen.
 */
public abstract class PreferenceStore {
    public static String getCultureCode(Context context) {
        String code = context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).getString("CultureCode", "de-DE");
        return code == null ? "de-DE" : code;
    }

    public static void setCultureCode(Context context, String cultureCode) {
        context.getSharedPreferences("randstad.dortavel", Context.MODE_PRIVATE).edit().putString("CultureCode", cultureCode).commit();
    }
}
