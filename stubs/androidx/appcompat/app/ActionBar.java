// Stand-in for androidx.appcompat.app.ActionBar (androidx can't be had here): hands each call on to the
// activity window's own android.app.ActionBar. Obfuscated names: u/w/j/t and x, y, z, A.
package androidx.appcompat.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setCustomView(int resId) {
        bar.setCustomView(resId);
    }

    public void u(int resId) {
        setCustomView(resId);
    }

    public void setDisplayOptions(int options) {
        bar.setDisplayOptions(options);
    }

    public void w(int options) {
        setDisplayOptions(options);
    }

    public View getCustomView() {
        return bar.getCustomView();
    }

    public View j() {
        return getCustomView();
    }

    public void setBackgroundDrawable(Drawable drawable) {
        bar.setBackgroundDrawable(drawable);
    }

    public void t(Drawable drawable) {
        setBackgroundDrawable(drawable);
    }

    public void setHomeAsUpIndicator(Drawable indicator) {
        bar.setHomeAsUpIndicator(indicator);
    }

    public void setDisplayShowCustomEnabled(boolean enabled) {
        bar.setDisplayShowCustomEnabled(enabled);
    }

    public void x(boolean enabled) {
        setDisplayShowCustomEnabled(enabled);
    }

    public void setDisplayShowHomeEnabled(boolean enabled) {
        bar.setDisplayShowHomeEnabled(enabled);
    }

    public void y(boolean enabled) {
        setDisplayShowHomeEnabled(enabled);
    }

    public void setDisplayShowTitleEnabled(boolean enabled) {
        bar.setDisplayShowTitleEnabled(enabled);
    }

    public void z(boolean enabled) {
        setDisplayShowTitleEnabled(enabled);
    }

    public void setDisplayUseLogoEnabled(boolean enabled) {
        bar.setDisplayUseLogoEnabled(enabled);
    }

    public void A(boolean enabled) {
        setDisplayUseLogoEnabled(enabled);
    }
}
