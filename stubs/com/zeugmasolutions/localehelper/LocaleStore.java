// Part of the stand-in for com.zeugmasolutions.localehelper (the library can't be had here): keeps
// the chosen locale as a language tag in the SharedPreferences file "localehelper" (key "locale").
package com.zeugmasolutions.localehelper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

final class LocaleStore {
    private static final String PREFS = "localehelper";
    private static final String KEY = "locale";

    private LocaleStore() {
    }

    /** The chosen locale, or null while none has been chosen (the system's locale applies). */
    static Locale get(Context context) {
        String tag = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        return tag == null ? null : Locale.forLanguageTag(tag);
    }

    static void set(Context context, Locale locale) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, locale.toLanguageTag()).apply();
    }

    /** Puts the locale into the context's resources and makes it the default locale. */
    static void apply(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
