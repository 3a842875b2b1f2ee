// Stand-in for com.zeugmasolutions.localehelper.LocaleAwareCompatActivity (the library can't be
// had here): an activity shown in the chosen locale; updateLocale keeps a new one and recreates.
package com.zeugmasolutions.localehelper;

import android.content.Context;
import android.content.res.Configuration;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

public class LocaleAwareCompatActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Locale locale = LocaleStore.get(newBase);
        if (locale != null) {
            Configuration override = new Configuration();
            override.setLocale(locale);
            applyOverrideConfiguration(override);
        }
    }

    public void updateLocale(Locale locale) {
        LocaleStore.set(this, locale);
        LocaleStore.apply(getApplicationContext(), locale);
        recreate();
    }
}
