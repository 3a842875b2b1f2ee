// Stand-in for com.google.android.material.R (Material components can't be had here): the dialog
// animation style the app passes as a ProgressDialog theme, here the platform's own.
package com.google.android.material;

public final class R {

    public static final class style {
        public static final int Base_Animation_AppCompat_Dialog = android.R.style.Animation_Dialog;
    }
}
