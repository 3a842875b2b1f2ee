// Stand-in for com.zeugmasolutions.localehelper.LocaleAwareApplication (the library can't be had
// here): an Application whose resources use the chosen locale from the start.
package com.zeugmasolutions.localehelper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleAwareApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Locale locale = LocaleStore.get(base);
        if (locale != null) LocaleStore.apply(base, locale);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Locale locale = LocaleStore.get(this);
        if (locale != null) LocaleStore.apply(this, locale);
    }
}
