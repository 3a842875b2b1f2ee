/*
 * Builds a context whose resources follow the culture code stored in PreferenceStore. The private
 * constructor makes wrap the only way to get one.
 */
package locale;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

import app.util.PreferenceStore;

/**
 * A context whose resources use the language the user chose (PreferenceStore's culture code).
 */
public class LocaleContextWrapper extends ContextWrapper {
    private LocaleContextWrapper(Context base) {
        super(base);
    }

    public static LocaleContextWrapper wrap(Context base) {
        Locale locale = Locale.forLanguageTag(PreferenceStore.getCultureCode(base));
        // The current configuration is copied, so only the locale differs, e.g. a stored code
        // "de-DE" gives German resources.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        return new LocaleContextWrapper(base.createConfigurationContext(configuration));
    }
}
